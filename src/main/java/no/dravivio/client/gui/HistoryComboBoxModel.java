package no.dravivio.client.gui;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model of visited items, newest first, each item listed once and at most MAX_ITEMS.
 */
public class HistoryComboBoxModel extends DefaultComboBoxModel {

    private static final int MAX_ITEMS = 30;

    /**
     * Puts the item on top; an item already listed is moved there.
     */
    public void addElement(Object item) {
        insertElementAt(item, 0);
    }

    /**
     * An item already listed is removed first, so it shows once. When the old entry stood before
     * the index, the index moves down one to make up for the removal.
     */
    public void insertElementAt(Object item, int index) {
        int old = getIndexOf(item);
        if (old != -1) {
            removeElementAt(old);
            if (old < index) {
                index--;
            }
        }
        super.insertElementAt(item, index);
        // The oldest items at the end drop off beyond MAX_ITEMS.
        while (getSize() > MAX_ITEMS) {
            removeElementAt(getSize() - 1);
        }
        setSelectedItem(item);
    }
}
