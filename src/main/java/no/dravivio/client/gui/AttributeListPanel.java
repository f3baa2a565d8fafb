/*
 * Builds a panel with an optional title component in grid row 0 and an inner grid panel in row 1
 * that setAttributes refills, one translated name label and one value label per attribute. Each
 * refill clears the inner panel first and then revalidates and repaints, so rows from an earlier
 * list never remain.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;

/**
 * Panel with a title component above a list of attribute names and values.
 */
public class AttributeListPanel extends JPanel {

    private Component title;
    /**
     * Holds the name and value rows; it is made non-opaque so the outer panel's background shows
     * through between the labels.
     */
    private JPanel list = new JPanel(new GridBagLayout());

    public AttributeListPanel(Component title) {
        super(new GridBagLayout());
        this.title = title;
        list.setOpaque(false);
        // With a null title row 0 stays empty and the list still sits in row 1, so the layout does
        // not change.
        if (title != null) {
            add(title, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        }
        // Horizontal fill with a northwest anchor keeps the rows at the top; the vertical weight
        // gives this cell the spare height, not the title.
        add(list, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                         GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
    }

    public Component getTitleComponent() {
        return title;
    }

    /**
     * Shows the attributes of the list (an AttributeList), one name and value per row.
     */
    public void setAttributes(Object attributes) {
        // Runs before the type check, so null or any object that is not an AttributeList leaves
        // the panel empty.
        list.removeAll();
        if (attributes instanceof AttributeList) {
            int row = 0;
            // The row index advances in the loop update, so the k-th attribute lands in grid row
            // k.
            for (Iterator<Attribute> i = ((AttributeList) attributes).iterator(); i.hasNext(); row++) {
                Attribute a = i.next();
                // Zero weight and a 6 pixel right inset keep names at their natural width, with a
                // gap before the value column that takes the extra width.
                list.add(new JLabel(AxxMenuItem.translate(a.getName()) + ":"),
                         new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
                // A null value shows as an empty label, so each row still has both cells.
                list.add(new JLabel(a.getValue() != null ? a.getValue().toString() : ""),
                         new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
        }
        // Needed because labels are added after the panel may already be shown.
        revalidate();
        repaint();
    }
}
