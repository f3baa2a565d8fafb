/*
 * Puts an AxxMap, taken from the node's "graph" property, into a form by returning the map's view.
 * Listeners are registered only on the first call. Each call replaces the map field, and the
 * listeners read that field to find the desktop window. Hyperlink property changes update the
 * window's status text, "attributesEdited" changes set the node's edited flag, and actions on the
 * view navigate the window to the action command as an address.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.map.AxxMap;

/**
 * Generic graph form component.
 *
 */
public class Graph implements IFormElement {
    /**
     * Replaced on every call; the listeners use the current field value and not the map they were
     * registered on.
     */
    private AxxMap map;
    private boolean initialize = true;
    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getFormComponent(java.awt.Component, no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        map = (AxxMap)node.getProperty("graph");
        
        if (initialize) {
            initialize = false;
            
            // Tooltips are switched on only once, on the map from the first call.
            map.getView().setTooltipsEnabled(true);
            // supported properties are: hyperlink, attributesEdited
            map.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    DesktopWindow app = DesktopWindow.getDesktopWindow(map.getView());
                    String name = e.getPropertyName();
                    Object value = e.getNewValue();
                    
                    if (name.equals("hyperlink")) {
                        // A null hyperlink clears the status text by setting "".
                        app.setStatusText(value != null ? (String)value : "");
                    } else if (name.equals("attributesEdited")) {
                        // The new value must be a Boolean; the flag is set on the node passed in
                        // the first call.
                        node.setEdited(((Boolean)value).booleanValue());
                    }
                }
            });
            
            map.getView().addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    DesktopWindow app = DesktopWindow.getDesktopWindow(map.getView());
                    String cmd = e.getActionCommand();
                    
                    // The action command string is taken as the address to open.
                    app.setAddress(new Address(cmd));
                }
            });
        }
        
        return map.getView();
    }

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getConstraints(no.dravivio.client.gui.forms.AxxFormNode)
     */
    public Object getConstraints(AxxFormNode node) {
        Rectangle r = FormUtil.getGrid(node);
        Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1.0,1.0));
        // Defaults are weights of 1.0, a northwest anchor and fill BOTH.
        int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
        int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);
        
        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0);
    }
}
