package no.dravivio.client.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.ListModel;

/**
 * Editable list with a popup menu; the popup selects the item under the mouse first.
 */
public class AxxList extends JListEditable {

    private JPopupMenu popup;

    public AxxList(ListModel model) {
        super(model);
        // Both press and release are checked, since the platforms differ in which one is the popup
        // trigger.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        // No popup until setPopupMenu is called.
        if (popup != null && e.isPopupTrigger()) {
            int index = locationToIndex(e.getPoint());
            // An unselected item under the mouse becomes the only selection; a click inside the
            // current selection keeps it. An index of -1 means no item.
            if (index != -1 && !isSelectedIndex(index)) {
                setSelectedIndex(index);
            }
            popup.show(this, e.getX(), e.getY());
        }
    }

    public void setPopupMenu(JPopupMenu popup) {
        this.popup = popup;
    }

    public void setCellEditor(ListCellEditor editor) {
        setListCellEditor(editor);
    }

    /**
     * Repaints the selection when the list gains or loses focus, so it shows whether it has it.
     */
    public void installDefaultFocusListener() {
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                repaint();
            }

            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }
}
