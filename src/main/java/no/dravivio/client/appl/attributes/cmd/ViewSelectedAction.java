/*
 * Switches the AttributesViewer found in the application context to the "Selected" mode and
 * redraws it. The label, description and mnemonic keys go to the superclass, and AxxResult.OK is
 * returned.
 */
package no.dravivio.client.appl.attributes.cmd;

import no.dravivio.client.appl.attributes.AttributeViewerConstants;
import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class ViewSelectedAction extends AxxAction implements AttributeViewerConstants
{
	private static final long serialVersionUID = -787350309543124781L;

	public ViewSelectedAction()
	{
        super("Selected", "$AttributeViewer.SELECTED", null, "$AttributeViewer.SELECTED_DESCR", null, 
        "$AttributeViewer.SELECTED_MNEMONIC");
	}
	
	public AxxResult execute(AxxParam params)
	{		
		AttributesViewer app = appContext.get(AttributesViewer.class);
        // The mode is set before refresh so the redraw reflects it.
        app.setMode("Selected");
        app.refresh();

        return AxxResult.OK;
	}
}
