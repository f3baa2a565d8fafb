/*
 * Lays out child components in a GridLayout panel sized from the node's "rows", "columns" and
 * "gap" properties. getFormComponent parses these with defaults and installs a new layout.
 * propertyChanged then adjusts that stored layout in place, so it depends on getFormComponent
 * having run first. getProperties lists the three names propertyChanged handles. fetch and commit
 * do nothing and return null.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;

/**
 * Grid form component.
 *
 */
public class Grid extends JPanel implements IFormElement {
    /**
     * Kept so propertyChanged can modify the installed layout; null until getFormComponent runs.
     */
    private GridLayout layout;

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getFormComponent(java.awt.Component, no.dravivio.client.gui.forms.AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode, java.lang.Object)
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        // set properties
        String rows = (String)node.getProperty("rows");
        String cols = (String)node.getProperty("columns");
        String gap = (String)node.getProperty("gap");
        
        // The defaults are one row and one column; GridLayout takes gaps[0] as the horizontal gap
        // and gaps[1] as the vertical one.
        int r = FormUtil.getInt(rows, 1);
        int c = FormUtil.getInt(cols, 1);
        int[] gaps = FormUtil.getInts(gap, new int[]{0,0});
        
        setOpaque(false);
        // Each call installs a new GridLayout and replaces the stored reference.
        setLayout(layout = new GridLayout(r, c, gaps[0], gaps[1]));
        
        return this;
    }

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getConstraints(no.dravivio.client.gui.forms.AxxFormNode)
     */
    public Object getConstraints(AxxFormNode item) {
        Rectangle r = FormUtil.getGrid(item);
        // Weights default to 0.0, so the grid claims no extra space unless the node sets weights.
        Point2D.Double w = FormUtil.getWeights(item, new Point2D.Double(0.0,0.0));
        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, FormUtil.getInsets(item, null), 0, 0);
    }

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#fetch(no.dravivio.client.gui.forms.AxxFormNode)
     */
    public String fetch(AxxFormNode item) throws Exception {
        // Returns null with no work.
        return null;
    }

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#commit(no.dravivio.client.gui.forms.AxxFormNode)
     */
    public String commit(AxxFormNode item) throws Exception {
        return null;
    }
    
    /*
     * @see no.dravivio.client.gui.forms.IFormElement#getProperties()
     */
    public String[] getProperties() {
        return new String[]{"rows", "columns", "gap"};
    }

    /*
     * @see no.dravivio.client.gui.forms.IFormElement#propertyChanged(java.lang.String, java.lang.Object)
     */
    public void propertyChanged(String name, Object value) {
        // Values arrive as Strings, and other names are ignored. GridLayout rejects rows and
        // columns both being zero, so a zero for one is accepted only while the other is nonzero.
        if (name.equals("rows")) {
            layout.setRows(FormUtil.getInt((String)value, 1));
        } else if (name.equals("columns")) {
            layout.setColumns(FormUtil.getInt((String)value, 1));
        } else if (name.equals("gap")) {
            int gap[] = FormUtil.getInts((String)value, new int[]{1,1});
            
            // gap[0] becomes the horizontal gap and gap[1] the vertical one; the fallback passed
            // here is {1,1}.
            layout.setHgap(gap[0]);
            layout.setVgap(gap[1]);
        }
    }
}
