/*
 * Menu action that looks up the AttributesViewer in its application context and asks it to open
 * its link. Label, description and mnemonic are $-prefixed resource keys handed to the superclass,
 * and OK is returned without checking the outcome.
 */
package no.dravivio.client.appl.attributes.cmd;

import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;

public class OpenLinkAction extends AxxAction implements CommonConstants
{
	private static final long serialVersionUID = -2684107751496999578L;

	public OpenLinkAction()
	{
        super("OpenLink", "$EXPLORE", null, "$EXPLORE_DESCR", null, "$EXPLORE_MNEMONIC");
	}
	
	public AxxResult execute(AxxParam params)
	{		
		AttributesViewer viewer = appContext.get(AttributesViewer.class);
		
		viewer.openLink();
		
	    return OK;
	}
}
