/*
 * Radio button paragraph that marks its form node edited only when the button fires an action;
 * after the parent builds the component, the inherited item listener is swapped for an action
 * listener.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;

public class WsTimeRadiobutton extends ParagraphRadioButton
{
    private AxxFormNode wsnode;

    protected ActionListener aListener = new ActionListener ()
    {
        public void actionPerformed (ActionEvent event)
        {
            wsnode.setEdited (true);
        }
    };
    
    
    @Override
    protected JComponent create (Container parent, AxxFormModel model, AxxFormNode node)
    {
        wsnode = node;
        
        // The button exists only after the parent create; after the swap, programmatic selection
        // changes, which fire item events but not action events, no longer run the inherited item
        // listener.
        JComponent comp = super.create (parent, model, node);

        getButton ().removeItemListener (itemListener);
        getButton ().addActionListener (aListener);
        
        return comp;
    }
}
