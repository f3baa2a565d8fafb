/*
 * Holds the PM class name that selects which configured collectors answer a query.
 */
package no.dravivio.im.common.pm;

public class PMQueryClassSettings
{
	private String className;

	public PMQueryClassSettings(String cn)
	{
		this.className = cn;
	}

	public String getClassName()
	{
		return this.className;
	}
}
