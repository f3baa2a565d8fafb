/*
 * Switches the AttributesViewer found in the application context to the "Children" mode and
 * redraws it. The label, description and mnemonic keys go to the superclass.
 */
package no.dravivio.client.appl.attributes.cmd;

import no.dravivio.client.appl.attributes.AttributeViewerConstants;
import no.dravivio.client.appl.attributes.AttributesViewer;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class ViewChildrenAction extends AxxAction implements AttributeViewerConstants
{
	private static final long serialVersionUID = 8642468124200758967L;

	public ViewChildrenAction()
	{
        super("Children", "$AttributeViewer.CHILDREN", null, "$AttributeViewer.CHILDREN_DESCR", null,
        "$AttributeViewer.CHILDREN_MNEMONIC");
	}
	
	public AxxResult execute(AxxParam params)
	{		
	    AttributesViewer app = appContext.get(AttributesViewer.class);
	    app.setMode("Children");
	    // Called after setMode so the redraw uses the mode just set.
	    app.refresh();
	    
	    return OK;
	}
	
}
