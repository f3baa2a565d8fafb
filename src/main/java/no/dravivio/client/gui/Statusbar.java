package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Status bar of a window: a status text, an optional progress bar and named items placed by
 * position (items without a position come before those with a larger one).
 */
public class Statusbar extends JPanel implements IStatus {

    /**
     * The position used by add without a position.
     */
    private static final int DEFAULT_POS = 50;

    private JLabel text = new JLabel(" ");
    private JProgressBar progress = new JProgressBar(0, 100);
    /**
     * ids holds the display order. items and positions are keyed by the same ids and are always
     * changed together.
     */
    private List<String> ids = new ArrayList<String>();
    private Map<String, JComponent> items = new HashMap<String, JComponent>();
    private Map<String, Integer> positions = new HashMap<String, Integer>();

    public Statusbar(String name) {
        super(new GridBagLayout());
        setName(AxxMenuItem.translate(name));
        text.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        progress.setVisible(false);
        add(text, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
        add(progress, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                             GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
    }

    /**
     * Makes the progress bar part of the status bar; it shows while progress is reported.
     */
    public void addProgressBar() {
        progress.setVisible(true);
        progress.setValue(0);
    }

    public void add(String id, JComponent item) {
        add(id, item, DEFAULT_POS);
    }

    /**
     * Adds a named item, after the items whose position is not larger; an item of the same id is
     * replaced.
     */
    public void add(String id, JComponent item, int pos) {
        // A null item is ignored, and an existing item of that id stays.
        if (item == null) {
            return;
        }
        // Removed first, so a replaced id is never listed twice and its old component leaves the
        // bar.
        remove(id);
        int index = 0;
        // The new item goes after every item whose position is equal or smaller, so equal
        // positions keep the order of adding. For example, with positions 10, 50, 50, a new 50
        // goes to index 3.
        while (index < ids.size() && positions.get(ids.get(index)).intValue() <= pos) {
            index++;
        }
        ids.add(index, id);
        items.put(id, item);
        positions.put(id, new Integer(pos));
        layoutItems();
    }

    /**
     * Removes the named item, if any.
     */
    public void remove(String id) {
        JComponent item = items.remove(id);
        if (item != null) {
            ids.remove(id);
            positions.remove(id);
            // This is the Component overload, which takes the item off the panel.
            remove(item);
            layoutItems();
        }
    }

    /**
     * Column 0 holds the text and column 1 the progress bar, so items start at column 2. An item
     * is removed and added again because GridBag constraints only take effect on add.
     */
    private void layoutItems() {
        for (int i = 0; i < ids.size(); i++) {
            JComponent item = items.get(ids.get(i));
            if (item.getParent() == this) {
                super.remove(item);
            }
            add(item, new GridBagConstraints(2 + i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                             GridBagConstraints.VERTICAL, new Insets(1, 1, 1, 1), 0, 0));
        }
        revalidate();
        repaint();
    }

    public Component getItem(String id) {
        return items.get(id);
    }

    /**
     * Moves the items of the other status bar into this one.
     */
    public void merge(Statusbar other) {
        // A copy, because other.remove changes other.ids during the loop.
        List<String> list = new ArrayList<String>(other.ids);
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i);
            JComponent item = other.items.get(id);
            int pos = other.positions.get(id).intValue();
            // Removing from the other bar first also drops the id, item and position there.
            other.remove(id);
            add(id, item, pos);
        }
    }

    public void setStatusText(String text) {
        // Null or empty text becomes a space, so the label keeps its height.
        this.text.setText(text == null || text.length() == 0 ? " " : text);
    }

    /**
     * The mode is ignored.
     */
    public void setStatusText(String text, int mode) {
        setStatusText(text);
    }

    /**
     * A value of -2 shows work of unknown length, 100 or more shows it done.
     */
    public void setStatusProgress(int value) {
        // The bar is indeterminate only for -2, and any other call clears that. 100 or more resets
        // the bar to 0. Other negative values leave the value unchanged.
        progress.setIndeterminate(value == -2);
        if (value >= 100) {
            progress.setValue(0);
        } else if (value >= 0) {
            progress.setValue(value);
        }
    }

    /**
     * Shows the value in the named item: as text or icon of a label, as value of a progress bar.
     */
    public void setStatus(Object id, Object value) {
        // For an unknown id or any other item type, nothing happens. A Number is cut to an int.
        Component item = items.get(id);
        if (item instanceof JLabel) {
            if (value instanceof Icon) {
                ((JLabel) item).setIcon((Icon) value);
            } else {
                ((JLabel) item).setText(value != null ? value.toString() : null);
            }
        } else if (item instanceof JProgressBar && value instanceof Number) {
            ((JProgressBar) item).setValue(((Number) value).intValue());
        }
    }
}
