/*
 * Companion to the plain open-link action. It looks up the AttributesViewer in the application
 * context and calls openLinkInNewWindow instead of openLink. Label, description and mnemonic are
 * passed to the superclass as $-prefixed keys, and OK is returned unconditionally.
 */
package no.dravivio.client.appl.attributes.cmd;

import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;

public class OpenLinkInNewWindowAction extends AxxAction implements CommonConstants
{
	private static final long serialVersionUID = -7848888852621672603L;

	public OpenLinkInNewWindowAction()
	{
        super("OpenLinkInNewWindow", "$OPEN_IN_NEW_WINDOW", null, "$OPEN_IN_NEW_WINDOW_DESCR", null,
        "$OPEN_IN_NEW_WINDOW_MNEMONIC");
	}
	
	public AxxResult execute(AxxParam params)
	{		
		AttributesViewer app = appContext.get(AttributesViewer.class);
		app.openLinkInNewWindow();
		
	    return OK;
	}
	
}
