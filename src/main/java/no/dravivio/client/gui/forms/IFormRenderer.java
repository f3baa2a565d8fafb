/*
 * Contract for turning a form node into a Swing component.
 */
package no.dravivio.client.gui.forms;

import java.awt.Component;

import javax.swing.JComponent;

public interface IFormRenderer
{
    /**
     * FormUtil calls this with a null owner and the node's current value.
     */
    public JComponent getFormComponent(Component owner, AxxFormModel model, AxxFormNode node, Object value);
}
