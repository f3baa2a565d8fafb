package no.dravivio.client.gui.wfwizard.pages;

import javax.swing.Icon;

import no.dravivio.client.gui.wfwizard.ActivityPage;
import no.dravivio.common.resource.ResourceService;

/**
 * Displays an empty page indicating that
 * the referenced configuration page
 * was not found.
 */
public class UnknownPage extends ActivityPage {
	/**
	 * Identifier of this page.
	 */
	public static final String ID = "UNKNOWN";
	
	/**
	 * Returns the unique identifer of this page.
	 */
	public String getId() {
		// This ID marks the page used as a fallback when a referenced configuration page cannot be
		// found.
		return ID;
	}

	/**
	 * Returns the icon of this page.
	 */
	public Icon getIcon() {
		return ResourceService.getInstance().getImage("large/Unavailable.gif");
	}

	/**
	 * Returns a small icon of this page.
	 */
	public Icon getSmallIcon() {
		return ResourceService.getInstance().getImage("tiny/Unavailable.gif");
	}

	/**
	 * Returns the name of this page.
	 */
	public String getName() {
		return "Not Found";
	}	
		
	/**
	 * Returns a descriptive name. This is the description
	 * of this specific Page.
	 */
	public String getDescription() {
		return "The step you are looking for might have been removed, "+
			"had its name changed, or is temporarily unavailable. "+
			"Please contact your system administrator.";
	}		
	
	/**
	 * Returns the title of the page. This is used as a
	 * title in the page, and should not be confused with
	 * getName().
	 *
	 * @see #getName
	 */
	public String getTitle() {
		// This title is shown in the page body, while getName gives the short label.
		return "The step cannot be found";
	}			
}
