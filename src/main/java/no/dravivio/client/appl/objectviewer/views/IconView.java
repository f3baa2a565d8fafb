package no.dravivio.client.appl.objectviewer.views;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Meant to display the children of a folder in a panel instead of a list,
 * each child shown as an icon with the name written below the icon.
 *
 * NOT YET IMPLEMENTED; currently behaves like {@link ListView}.
 */
public class IconView extends ListView
{
	/**
	 * Shares all behaviour with ListView and only changes the ID.
	 */
	public static final String ID = "icons";

	/**
	 * Constructor.
	 */
	public IconView(ApplicationContext appContext)
	{
		super(appContext);
	}

	/**
	 * Returns the identifier for this view.
	 */
	public String getId()
	{
		return ID;
	}
}
