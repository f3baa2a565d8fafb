package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;

/**
 * Tab set holding <code>Tab</code> pages; a hidden tab is taken out of the set and put back at
 * its place when shown.
 */
public class Tabs extends JTabbedPane implements IFormElement {

    /** All tabs in the order added, shown or not. */
    private List<Component> tabs = new ArrayList<Component>();

    public Tabs() {
        setOpaque(false);
    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        return this;
    }

    public Object getConstraints(AxxFormNode node) {
        // Defaults when the node sets none: weight 1 both ways, NORTHWEST anchor and BOTH fill, so
        // the tab set takes the spare space of the form.
        Rectangle r = FormUtil.getGrid(node);
        Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1, 1));
        int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
        int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);
        return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill,
            FormUtil.getInsets(node, null), 0, 0);
    }

    /**
     * Tabs get their own icon.
     */
    public void insertTab(String title, Icon icon, Component comp, String tip, int index) {
        // A component is recorded once and never removed, so the order of first adding is the
        // reference order for putting hidden tabs back.
        if (!tabs.contains(comp)) {
            tabs.add(comp);
        }
        // An icon given by the caller wins; a Tab supplies its own only when none is given.
        if (icon == null && comp instanceof Tab) {
            icon = ((Tab) comp).getIcon();
        }
        super.insertTab(title, icon, comp, tip, index);
    }

    /**
     * Shows or hides a tab of this set.
     */
    public void setVisible(Tab tab, boolean visible) {
        // Hiding a tab that isn't shown, or showing one that is, does nothing; a component never
        // added through insertTab is never shown here.
        int index = indexOfComponent(tab);
        if (!visible && index != -1) {
            removeTabAt(index);
        } else if (visible && index == -1 && tabs.contains(tab)) {
            // Put back after the shown tabs that come before it
            int pos = 0;
            // Counts the shown tabs that were added before this one. For example, with A, B and C
            // added and B hidden, showing B counts A only and inserts it at 1.
            for (Component c : tabs) {
                if (c == tab) {
                    break;
                }
                if (indexOfComponent(c) != -1) {
                    pos++;
                }
            }
            // The constraints of a Tab are its title; passing a null icon lets insertTab use the
            // Tab's own.
            insertTab((String) tab.getConstraints(null), null, tab, null, pos);
        }
    }
}
