/*
 * Lists the changed documents as check boxes, all checked at first, and on apply gathers the items
 * whose boxes are checked. setItems builds the boxes from the items, apply reads them back, and
 * getSelectedItems returns what apply gathered, so setItems must come before apply.
 */
package no.dravivio.client.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import no.dravivio.client.gui.sdi.IDocument;

/**
 * Asks which of the changed documents to save before they are closed: one check box per
 * document, all checked at first.
 */
public class CloseDialog extends DialogWindow {

    /**
     * items and checks are parallel arrays, with checks[i] being the box for items[i]; both start
     * empty, so an apply before setItems gathers nothing.
     */
    private Object[] items = new Object[0];
    private JCheckBox[] checks = new JCheckBox[0];
    private Object[] selected = new Object[0];
    private JPanel list = new JPanel(new java.awt.GridLayout(0, 1));

    public CloseDialog(String title, DesktopWindow parent, boolean modal) {
        super(title, parent, modal);
    }

    public void initUI() {
        setText("The following documents have changed. Select the ones to save.");
        setButtons(OK_CANCEL);
        setModified(true);
        setInsets(new Insets(4, 8, 4, 8));
        add(list, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setItems(Object[] items) {
        this.items = items;
        list.removeAll();
        checks = new JCheckBox[items.length];
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];
            // A document shows its own name; any other item shows String.valueOf, so a null item
            // shows "null".
            checks[i] = new JCheckBox(item instanceof IDocument ? ((IDocument) item).getName() : String.valueOf(item), true);
            list.add(checks[i]);
        }
    }

    public boolean apply() {
        ArrayList<Object> result = new ArrayList<Object>();
        for (int i = 0; i < checks.length; i++)
            if (checks[i].isSelected())
                result.add(items[i]);
        // Item order is kept: for items A, B, C with only B unchecked, the selection is [A, C].
        selected = result.toArray();
        return super.apply();
    }

    /**
     * @return the documents checked when OK was pressed; none if the dialog was cancelled
     */
    public Object[] getSelectedItems() {
        return selected;
    }
}
