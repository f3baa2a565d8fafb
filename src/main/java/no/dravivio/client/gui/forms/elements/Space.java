/*
 * Adds an empty filler element to a form's grid bag layout, stretching to take up spare width and
 * height; getFormComponent returns the component itself whatever model, node or value it gets.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

import no.dravivio.client.gui.AxxSpace;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;

public class Space extends AxxSpace implements IFormElement {
	
	public Space() {
		super();
	}

	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
	    return this;
	}
	
	// add this widget to layout
	public Object getConstraints(AxxFormNode node) {
		Rectangle r = FormUtil.getGrid(node); 
		// Weights default to 1.0 both ways and fill to BOTH, so unless the node overrides them the
		// space absorbs extra room.
		java.awt.geom.Point2D.Double w = FormUtil.getWeights(node,new java.awt.geom.Point2D.Double(1.0,1.0));
		int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
		int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);
		// Insets are fixed at zero, ignoring any insets set on the node.
		return new GridBagConstraints (
			r.x, 
			r.y,
			r.width, 
			r.height,
			w.x, 
			w.y,
			anchor,
			fill,
			new Insets(0,0,0,0),
			0,
			0
		); 
	}
}
