/*
 * Stands in for a form element that could not be created: a red question mark whose tooltip names
 * the node, placed in its grid cell without stretching.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;

/**
 * Shown in place of an element that could not be created.
 */
public class UnknownElement extends JLabel implements IFormElement {

    public UnknownElement() {
        super("?");
        setForeground(Color.red);
    }

    public JComponent getFormComponent(Component owner, AxxFormModel model, AxxFormNode node, Object value) {
        // With a null node any tooltip set before is kept, and the same label is returned.
        if (node != null) {
            setToolTipText("Unknown element: " + node);
        }
        return this;
    }

    public Object getConstraints(AxxFormNode node) {
        java.awt.Rectangle r = FormUtil.getGrid(node);
        // Zero weights and no fill keep the "?" at its own size, at the cell's west side, however
        // large the grid cell is.
        return new GridBagConstraints(r.x, r.y, r.width, r.height, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, FormUtil.getInsets(node, null), 0, 0);
    }
}
