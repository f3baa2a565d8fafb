/*
 * Draws a section header: the node's "title" property is translated and shown as the label of a
 * separator line. Its layout defaults stretch it across the row without taking vertical space.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

import no.dravivio.client.gui.AxxLabelSeparator;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.common.lang.TranslationManager;

/**
 * Headers are used to split forms into sections. They consist of a label and a line (this
 * is handled by the AxxLabelSeparator component).
 *
 */
public class Header extends AxxLabelSeparator implements IFormElement {

    public Header() {
        // The text is empty until getFormComponent sets the translated title.
        super("");
    }

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getFormComponent(java.awt.Component, no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        String name = (String)node.getProperty("title");
        
        // The title property is used as the translation key.
        setText(TranslationManager.getInstance().getString(name));
        
        return this;
    }
    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getConstraints(no.dravivio.client.gui.forms.AxxFormNode)
     */
    public Object getConstraints(AxxFormNode node) {
        Rectangle r = FormUtil.getGrid(node);
        // A weight of 1.0 in x and 0.0 in y lets the header span the width but not grow in height;
        // the default fill is HORIZONTAL with a right inset of 10.
        Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1.0,0.0));

        int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
        int fill = FormUtil.getFill(node, GridBagConstraints.HORIZONTAL);
        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil.getInsets(node, new Insets(0,0,0,10)), 0, 0);
    }
}
