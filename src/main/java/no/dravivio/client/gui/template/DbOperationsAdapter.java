/*
 * Implements IDbOperations with methods that do nothing; isEdited always returns false.
 */
package no.dravivio.client.gui.template;

public class DbOperationsAdapter implements IDbOperations
{
	public void clear()
	{
	}

	public void load(Object source)
	{
	}

	public void save()
	{
	}

	public void stop()
	{
	}

	public boolean isEdited()
	{
		return false;
	}
}
