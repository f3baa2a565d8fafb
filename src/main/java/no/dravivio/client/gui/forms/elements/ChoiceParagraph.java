/*
 * Groups paragraph radio buttons so that only one is selected at a time. addImpl puts the inner
 * button of each added ParagraphRadioButton into one shared ButtonGroup and passes it the current
 * saveDeselected flag. On the first getFormComponent call, the node's "saveDeselected" property
 * can switch that flag off, but this affects only buttons added afterwards.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;

public class ChoiceParagraph extends Group
{
    private ButtonGroup group;
	/**
	 * Stays true until createButtonGroup runs, so the property is read only once.
	 */
	private boolean initialize = true;
    private boolean saveDeselected = true;
    
    protected void addImpl(Component comp, Object constraints, int index)
    {
        if (comp instanceof ParagraphRadioButton)
        {
            ParagraphRadioButton btn = (ParagraphRadioButton) comp;
            btn.setCommitDeselected(saveDeselected);
            if (this.group == null)
            {
                this.group = new ButtonGroup();
            }
            this.group.add(btn.getButton());
        }
        super.addImpl(comp, constraints, index);
    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node,
        Object value)
    {
        if(initialize)
        {
        	String saveDeselected = (String)node.getProperty("saveDeselected");
        	if(saveDeselected != null && saveDeselected.equals("false"))
	        {   	
        		this.saveDeselected = false;
	        }
        	createButtonGroup();
	 	}
    	return super.getFormComponent(container, model, node, value);
    }
    
    /**
     * Creates the group only if addImpl has not already done so.
     */
    protected void createButtonGroup()
    {
    	if(group == null)
    	{
    		group = new ButtonGroup();
    	}
    	initialize = false;   	
    }
}
