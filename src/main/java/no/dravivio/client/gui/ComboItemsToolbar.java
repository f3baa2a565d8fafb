package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Toolbar with a combo box of named items and buttons to make, rename and delete items. In
 * select mode picking an item reports it; in new and rename mode the name typed in the combo box
 * is taken on Enter, or before the selected item is read. The listener is told of every change.
 */
public class ComboItemsToolbar extends Toolbar {

    public static final int MODE_SELECT = 0;
    public static final int MODE_NEW = 1;
    public static final int MODE_RENAME = 2;

    private IComboItemsListener listener;
    private DefaultComboBoxModel model = new DefaultComboBoxModel();
    private JComboBox combo = new JComboBox(model);
    private int mode = MODE_SELECT;
    /** The item renamed, or the one selected before New; selected again if the name is refused */
    private String renamed;
    /**
     * While set, the combo box's action events are ignored, so changes made here to the list or
     * the selection never reach the listener as a pick or a commit.
     */
    private boolean adjusting;

    public ComboItemsToolbar(String id, String name, IComboItemsListener listener) {
        super(id, name, false);
        this.listener = listener;
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(combo, BorderLayout.CENTER);
        add(panel);
        add(button("$NEW", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newPressed(findUnique(), false);
            }
        }));
        add(button("$RENAME", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renamePressed();
            }
        }));
        add(button("$DELETE", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deletePressed();
            }
        }));
        setFillWidth(true);
        ((ToolbarLayout) getLayout()).setFillComponent(panel);
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (adjusting) {
                    return;
                }
                if (mode == MODE_SELECT) {
                    Object item = combo.getSelectedItem();
                    // Typed text that is not listed, or no selection, is not reported as a pick.
                    if (item != null && model.getIndexOf(item) != -1) {
                        ComboItemsToolbar.this.listener.selectedItem(item);
                    }
                } else if ("comboBoxEdited".equals(e.getActionCommand())) {
                    commit();
                }
            }
        });
    }

    private JButton button(String text, ActionListener l) {
        JButton b = new JButton(AxxMenuItem.translate(text));
        b.setFocusable(false);
        b.addActionListener(l);
        return b;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The selected item, after a name being typed for a new or renamed item is taken.
     */
    public Object getSelectedItem() {
        if (mode != MODE_SELECT) {
            commit();
        }
        return combo.getSelectedItem();
    }

    /**
     * Selects the item, if listed, else keeps the current one, and tells the listener of it.
     */
    public void setSelectedItem(String item) {
        // Setting the current item again still fires an action event, so the listener is told even
        // when the item asked for is not listed.
        if (item != null && model.getIndexOf(item) != -1) {
            combo.setSelectedItem(item);
        } else {
            combo.setSelectedItem(combo.getSelectedItem());
        }
    }

    /**
     * Lists an item, without telling the listener.
     */
    public void addItem(String item) {
        // Adding to an empty model selects the first element, which fires an action event;
        // adjusting keeps that from being reported as a pick.
        adjusting = true;
        model.addElement(item);
        adjusting = false;
    }

    public int getItemCount() {
        return model.getSize();
    }

    /**
     * A name like "New 1" not yet listed.
     */
    public String findUnique() {
        String base = AxxMenuItem.translate("$NEW");
        int i = 1;
        // The lowest free number is taken: with "New 1" and "New 3" listed this gives "New 2",
        // with "New 1" and "New 2" it gives "New 3".
        while (model.getIndexOf(base + " " + i) != -1) {
            i++;
        }
        return base + " " + i;
    }

    /**
     * Starts a new item with the given name; with commit the item is made at once, otherwise the
     * name can be edited and is taken on Enter.
     */
    public void newPressed(String name, boolean commit) {
        // Reading the selection first commits a name still being typed; the item kept here is
        // selected again if the new name is refused.
        renamed = (String) getSelectedItem();
        mode = MODE_NEW;
        listener.initNew();
        // Putting the name into the editable combo box fires an action event that must be taken
        // neither as a pick nor as a commit.
        adjusting = true;
        combo.setEditable(true);
        combo.setSelectedItem(name);
        adjusting = false;
        if (commit) {
            commit();
        } else {
            combo.getEditor().selectAll();
            combo.requestFocus();
        }
    }

    private void renamePressed() {
        // Reading the selection commits any name still being typed before the rename starts.
        Object item = getSelectedItem();
        if (item != null) {
            mode = MODE_RENAME;
            renamed = item.toString();
            combo.setEditable(true);
            combo.getEditor().selectAll();
            combo.requestFocus();
        }
    }

    private void deletePressed() {
        // In new mode the selected item is the typed name, which is not listed, so nothing is
        // deleted.
        Object item = combo.getSelectedItem();
        if (item != null && model.getIndexOf(item) != -1) {
            // Removing the selected element makes the model select another one; adjusting keeps
            // that from being reported.
            adjusting = true;
            if (mode == MODE_RENAME) {
                mode = MODE_SELECT;
                combo.setEditable(false);
            }
            model.removeElement(item);
            adjusting = false;
            // The listener is told once the item is out of the list; selecting the first item
            // afterwards is reported as a pick.
            listener.deletedItem(item);
            if (model.getSize() > 0) {
                combo.setSelectedIndex(0);
            }
        }
    }

    /**
     * Takes the name typed for a new or renamed item; an empty or listed name is refused.
     */
    private void commit() {
        Object edited = combo.getEditor().getItem();
        // An editor holding null counts as an empty name; spaces around the name are dropped.
        String name = edited != null ? edited.toString().trim() : "";
        // Both leaving edit mode and the selection below fire action events, which would otherwise
        // call commit again or report a pick.
        adjusting = true;
        combo.setEditable(false);
        if (name.length() > 0 && model.getIndexOf(name) == -1) {
            if (mode == MODE_NEW) {
                // The listener makes the item and returns what is listed.
                model.addElement(listener.newItem(name));
            } else if (mode == MODE_RENAME) {
                // The renamed item keeps its place in the list.
                int index = model.getIndexOf(renamed);
                model.removeElementAt(index);
                model.insertElementAt(name, index);
                listener.renameItem(renamed, name);
            }
            combo.setSelectedItem(name);
        } else {
            // A refused name brings back the item selected before. After New the listener has been
            // told initNew, so it is told of that item again, as the selection event itself is
            // suppressed.
            combo.setSelectedItem(renamed);
            if (mode == MODE_NEW) {
                listener.selectedItem(renamed);
            }
        }
        adjusting = false;
        mode = MODE_SELECT;
    }
}
