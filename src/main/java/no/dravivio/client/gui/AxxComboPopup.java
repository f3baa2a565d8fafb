/*
 * Shows a non-focusable list under a text component, so focus and typing stay in the editor. A key
 * listener on the editor, active only while the popup is visible, moves the single selection with
 * the arrow keys and takes it on Enter; a mouse release in the list also takes it. choose writes
 * the value's toString into the editor with adjusting set, so code reacting to the editor's
 * changes can check valueIsAdjusting to tell that write from typing. Callers fill the list with
 * setListData before showPopup.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

/**
 * List of choices popping up under a text component, as the list of a combo box. A choice is
 * taken with a click or Enter, and the arrow keys of the text component move in the list.
 */
public class AxxComboPopup extends JPopupMenu {

    /**
     * Most rows shown before the list scrolls.
     */
    private static final int ROWS = 8;

    private JTextComponent editor;
    private JList list = new JList();
    private boolean adjusting;

    public AxxComboPopup(JTextComponent editor) {
        this.editor = editor;
        setLayout(new BorderLayout());
        // Nothing in the popup takes focus, so keystrokes keep going to the editor.
        setFocusable(false);
        list.setFocusable(false);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(null);
        scroll.getVerticalScrollBar().setFocusable(false);
        add(scroll, BorderLayout.CENTER);
        list.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                choose();
            }
        });
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (!isVisible()) {
                    return;
                }
                int index = list.getSelectedIndex();
                int size = list.getModel().getSize();
                // Down with no selection (index -1) selects row 0; Down on the last row and Up on
                // row 0 or with no selection fall through unconsumed to the editor.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && index < size - 1) {
                    list.setSelectedIndex(index + 1);
                    list.ensureIndexIsVisible(index + 1);
                    // Consuming stops the editor's own key handling, such as moving the caret.
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_UP && index > 0) {
                    list.setSelectedIndex(index - 1);
                    list.ensureIndexIsVisible(index - 1);
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER && index != -1) {
                    choose();
                    e.consume();
                }
            }
        });
    }

    /**
     * Puts the chosen value in the text component and closes the list.
     */
    private void choose() {
        Object value = list.getSelectedValue();
        // A release with no selected row writes nothing but still closes the popup.
        if (value != null) {
            adjusting = true;
            // The finally block resets the flag even if setText throws.
            try {
                editor.setText(value.toString());
            } finally {
                adjusting = false;
            }
        }
        hidePopup();
    }

    /**
     * True while the popup writes a choice into the text component.
     */
    public boolean valueIsAdjusting() {
        return adjusting;
    }

    public void setListData(Object[] data) {
        list.setListData(data);
        // Example: 3 entries show 3 rows, 20 entries show 8 and scroll, and an empty array gives 0
        // rows.
        list.setVisibleRowCount(Math.min(ROWS, data.length));
    }

    public void showPopup() {
        // Clearing the preferred size first makes getPreferredSize recompute from the list instead
        // of returning the width set by an earlier call; the popup is then made at least as wide
        // as the editor.
        setPreferredSize(null);
        Dimension size = getPreferredSize();
        setPreferredSize(new Dimension(Math.max(editor.getWidth(), size.width), size.height));
        show(editor, 0, editor.getHeight());
        // Focus goes back to the editor so its key listener keeps getting the arrows.
        editor.requestFocus();
    }

    public void hidePopup() {
        setVisible(false);
    }
}
