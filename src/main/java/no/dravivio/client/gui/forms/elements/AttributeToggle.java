/*
 * Shows a form node as a bare check box and writes Boolean.TRUE or Boolean.FALSE to that node
 * whenever the box is toggled; getFormComponent must have set the node before the first click.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;

public class AttributeToggle implements IFormElement {
    private JCheckBox check = new JCheckBox();
    private AxxFormNode node;

    public AttributeToggle() {
        check.setOpaque(false);
        check.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                node.setValue(check.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });
    }

    /**
     * Grid cell from the node's grid properties, never stretched, with a default gap of 5 below
     * and to the right.
     */
    public Object getConstraints(AxxFormNode node) {
        Rectangle r = FormUtil.getGrid(node);
        return new GridBagConstraints(r.x, r.y, r.width, r.height, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, FormUtil.getInsets(node, new Insets(0, 0, 5, 5)), 0, 0);
    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        this.node = node;
        // Only a value of exact class Boolean changes the selection; null or any other type leaves
        // the previous state.
        if (value != null && value.getClass() == Boolean.class) {
            check.setSelected((Boolean) value);
        }
        return check;
    }
}
