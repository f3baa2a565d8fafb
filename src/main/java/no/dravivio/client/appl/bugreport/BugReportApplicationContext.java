/*
 * Registers the BugReport window class under the name "BugReport"; initialize adds nothing.
 */
package no.dravivio.client.appl.bugreport;

import no.dravivio.client.gui.ApplicationContext;

public class BugReportApplicationContext extends ApplicationContext
{

    public BugReportApplicationContext() 
    {
    	super("BugReport", BugReport.class);
    }

	public void initialize()
	{
	}
    
}
