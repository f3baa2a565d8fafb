/*
 * Registers ToggleContentAction, which ContentWindow.initUI fetches by class to drive its contents
 * checkbox.
 */
package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.ToggleContentAction;

public class ContentWindowApplicationContext extends CommonWindowApplicationContext
{
	public ContentWindowApplicationContext(String id, Class appClass)
	{
		super(id, appClass);
	}
	
	public void initialize()
	{
		// General actions...
		add(new ToggleContentAction());
	}
}
