/*
 * Edits a packed bit set, held as a PortListPattern or a char array of bytes, as a table cell or
 * form field made of a read-only label that lists the selected bit numbers. Clicking or focusing
 * the label opens a BitPopup below it with one checkbox per bit, eight per byte, and every
 * checkbox change rewrites the label text. The editor and its popup share the offset, the invert
 * flag and the label. A click outside the popup goes to the frame's glass pane, which closes the
 * popup, commits the value to the table or form node and passes the click on to the component
 * underneath.
 */
package no.dravivio.client.gui.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.common.Env;
import no.dravivio.im.common.PortListPattern;

public class BitStringEditor extends AxxTableStringCell implements FocusListener {
    private StringBuffer buffer = new StringBuffer();
    /**
     * Number added to each zero-based bit index to form its label, so bit 0 is shown as 1 when
     * this is 1.
     */
    private int ofs = 0;
    private Object currentValue;
    private BitPopup popup;
    private JTable editTable;
    /**
     * When set, the first label of each byte is its most significant bit instead of its least
     * significant one.
     */
    private boolean invertbits = false;
    private AxxFormNode editNode;

    public BitStringEditor() {
    }

    public BitStringEditor(int bytes, boolean startFromOne, boolean invertbits) {
        this.invertbits = invertbits;
        if (startFromOne) {
            ofs = 1;
        }
    }

    /**
     * Reads "offset" (default 1) and "invert" (default false); a null config keeps the values set
     * by the constructor.
     */
    public void setConfig(Env config) {
        if (config != null) {
            ofs = config.getInt("offset", 1);
            invertbits = config.getBoolean("invert", false);
        }
    }

    /**
     * Labels only set bits, numbered j + 8*i + ofs. Example with ofs 1 and byte 0x05 (bits 0 and
     * 2): normal order gives "[1,3]"; inverted order tests bit 7-j, so it matches j=5 and j=7 and
     * gives "[6,8]". Any other value type gives "[]".
     */
    private String getLabel(Object value) {
        char[] data = null;
        if (value instanceof PortListPattern) {
            PortListPattern plp = (PortListPattern) value;
            data = plp.getValue();
        } else if (value instanceof char[]) {
            data = (char[]) value;
        }

        if (data != null) {
            buffer.setLength(0);
            buffer.append("[");
            for (int i = 0; i < data.length; i++) {
                char mask = 1;
                for (int j = 0; j < 8; j++) {
                    boolean sel = invertbits ? (data[i] & (mask << (7 - j))) > 0 : (data[i] & (mask << j)) > 0;
                    if (sel) {
                        // The buffer holds only "[" until the first number is added, so a comma
                        // goes before every number except the first.
                        if (buffer.length() > 1) buffer.append(",");

                        buffer.append(j + (i * 8) + ofs);
                    }
                }
            }
            buffer.append("]");

            return buffer.toString();
        } else {
            return "[]";
        }
    }

    JLabel editorLabel = new JLabel();

    public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {

        editTable = table;
        currentValue = value;

        // One popup is created per editor, on first use, and is reused for later cells; its owner
        // is the table's root window.
        if (popup == null) {
            Window w = DesktopWindow.getRootWindow(table);
            popup = new BitPopup(w);
        }

        if (value instanceof PortListPattern) {
            PortListPattern plp = (PortListPattern) value;
            char[] data = plp.getValue();
            popup.setValue(data);
        }
        value = getLabel(value);
        editorLabel.setText(value.toString());

        // The focus listener opens the popup as soon as the label takes focus inside the table.
        editorLabel.addFocusListener(this);
        ((AxxTable) table).setRendererColors(editorLabel, row, false);
        editorLabel.setBorder(editorBorder);
        return editorLabel;
    }

    /**
     * Closes the popup and rebuilds the bytes from its checkboxes. A new PortListPattern is made
     * only when those bytes differ from the current ones, so an unchanged edit returns the same
     * object; any other value type is returned as it came in.
     */
    public Object getCellEditorValue() {
        if (popup != null && popup.isVisible()) {
            popup.setVisible(false);
        }
        label.removeFocusListener(this);


        // With no popup there are no checkboxes to read, so the result is an empty array.
        char[] data = popup != null ? popup.getValue() : new char[0];

        if (currentValue instanceof PortListPattern) {
            PortListPattern plp = (PortListPattern) currentValue;
            char[] olddata = plp.getValue();

            if (!equals(data, olddata))
                currentValue = new PortListPattern(data);
        }
        return currentValue;
    }

    public void addActionListener(ActionListener l) {
    }

    public void removeActionListener(ActionListener l) {
    }


    /**
     * Used by form components, which open the popup by mouse click rather than by focus. If the
     * popup could not be made earlier, it is made here from the label's root window, and nothing
     * happens while the label has none.
     */
    private MouseListener labelMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (popup == null) {
                Window w = DesktopWindow.getRootWindow(editorLabel);
                if (w == null) return;
                popup = new BitPopup(w);
                if (currentValue instanceof PortListPattern)
                    popup.setValue(((PortListPattern) currentValue).getValue());
            }
            char[] data = popup.getValue();

            if (editorLabel != null)
                editorLabel.setText(getLabel(data));

            if (!popup.isVisible())
                popup.show(editorLabel, 0, editorLabel.getHeight());

        }
    };

    /**
     * If the container is not yet in a window, the popup stays null here and is created on the
     * first click on the label.
     */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        currentValue = value;
        editNode = node;
        if (popup == null) {
            Window w = DesktopWindow.getRootWindow(container);
            if (w != null) {
                popup = new BitPopup(w);
            }
        }
        if (value instanceof PortListPattern) {
            PortListPattern plp = (PortListPattern) value;
            char[] data = plp.getValue();
            if (popup != null) popup.setValue(data);
        }
        value = getLabel(value);
        editorLabel.setText(value.toString());
        editorLabel.addMouseListener(labelMouseListener);
        return editorLabel;

    }

    // Compares only the low byte of each element.
    private boolean equals(char[] a, char[] b) {
        if (a.length == b.length) {
            for (int i = 0; i < a.length; i++)
                if ((byte) a[i] != (byte) b[i]) return false;

        } else return false;

        return true;
    }

    public void focusGained(FocusEvent e) {
        if (!popup.isVisible())
            popup.show(editorLabel, 0, editorLabel.getHeight());
    }


    public void focusLost(FocusEvent e) {
    }

    class BitPopup extends JWindow {
        JPanel p = new JPanel();
        /**
         * The checkboxes in bit order: index i stands for byte i/8, bit i%8, or bit 7-(i%8) when
         * inverted.
         */
        ArrayList bits = new ArrayList();
        int bHeight;
        JFrame rootFrame;
        // Closes the popup on a click outside it and passes the click on to the component below.
        MouseAdapter glassListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Closes the popup, then stops table editing or writes the value to the form node
                // so that the new bits are kept.
                hide();
                if (editTable != null)
                    editTable.editingStopped(new ChangeEvent(editTable));

                if (editNode != null) {
                    editNode.setValue(getCellEditorValue());
                    editNode.setEdited(true);
                }

                // The glass pane is hidden before the click is passed on, so that the deepest
                // component is looked up in the content pane and the event reaches it in its own
                // coordinates.
                rootFrame.getGlassPane().setVisible(false);

                Component gP = rootFrame.getGlassPane();
                Component cP = rootFrame.getContentPane();
                Point mPoint = e.getPoint();
                Point cPPoint = SwingUtilities.convertPoint(gP, mPoint, cP);

                Component cmp = SwingUtilities.getDeepestComponentAt(cP, cPPoint.x, cPPoint.y);
                if (cmp != null)
                    cmp.dispatchEvent(SwingUtilities.convertMouseEvent(gP, e, cmp));
            }
        };

        BitPopup(Window owner) {
            super(owner);

            ((JComponent) getContentPane()).setBorder(new LineBorder(Color.black));
            getContentPane().setLayout(new java.awt.BorderLayout(0, 0));
            getContentPane().add(p, "Center");


            JButton all = new JButton("All");
            all.setMargin(new Insets(0, 2, 0, 2));
            all.addActionListener(allListener);
            bHeight = all.getPreferredSize().height;

            JButton none = new JButton("None");
            none.setMargin(new Insets(0, 2, 0, 2));
            none.addActionListener(noneListener);

            JPanel top = new JPanel(new java.awt.GridLayout(0, 2));
            top.add(all);
            top.add(none);
            getContentPane().add(top, "South");

            // The owner must be a JFrame, since the popup uses that frame's glass pane to catch
            // clicks outside itself.
            rootFrame = (JFrame) owner;
            rootFrame.getGlassPane().addMouseListener(glassListener);
        }


        /**
         * Places the popup at the given offset from the component's screen position. The glass
         * listener is removed before it is added so that repeated calls register it only once, and
         * making the glass pane visible lets it catch clicks anywhere else in the frame.
         */
        public void show(Component c, int x, int y) {
            Point p = c.getLocationOnScreen();
            setLocation(p.x + x, p.y + y);
            setVisible(true);
            toFront();
            rootFrame.getGlassPane().removeMouseListener(glassListener);
            rootFrame.getGlassPane().addMouseListener(glassListener);
            rootFrame.getGlassPane().setVisible(true);
        }

        /**
         * Hiding the popup also removes the glass listener, so that clicks stop reaching it while
         * the popup is closed.
         */
        public void setVisible(boolean val) {
            super.setVisible(val);
            if (!val)
                rootFrame.getGlassPane().removeMouseListener(glassListener);
        }

        /**
         * Rebuilds the checkboxes from the bytes with the same bit order and labels as getLabel.
         * Each byte fills one row of eight.
         */
        public void setValue(char[] data) {
            p.removeAll();
            p.setLayout(new GridLayout(0, 8));
            bits.clear();
            for (int i = 0; i < data.length; i++) {
                char mask = 1;
                for (int j = 0; j < 8; j++) {
                    boolean sel = invertbits ? (data[i] & (mask << (7 - j))) > 0 : (data[i] & (mask << j)) > 0;
                    JCheckBox cb = new JCheckBox("" + (j + (i * 8) + ofs), sel);
                    bits.add(cb);
                    cb.addActionListener(selectListener);
                    p.add(cb);
                }

            }

            // The width is fixed. The height allows 20 pixels per byte row plus the button row and
            // 4 pixels; for example, 2 bytes with 25-pixel buttons gives 69.
            setSize(322, 20 * data.length + bHeight + 4);
        }

        public char[] getValue() {
            // The byte count is the checkbox count divided by 8, so the array has the same length
            // as the data last passed to setValue.
            char[] result = new char[bits.size() / 8];

            for (int i = 0; i < bits.size(); i++) {
                JCheckBox cb = (JCheckBox) bits.get(i);
                if (cb.isSelected()) {
                    int pos = i / 8;
                    if (invertbits)
                        result[pos] |= (1 << (7 - (i % 8)));
                    else
                        result[pos] |= (1 << (i % 8));
                }
            }

            return result;
        }

        ActionListener allListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < bits.size(); i++) {
                    JCheckBox cb = (JCheckBox) bits.get(i);
                    cb.setSelected(true);

                }
                // The event argument is not used by selectListener, so null is passed only to
                // refresh the label.
                selectListener.actionPerformed(null);
            }
        };

        ActionListener noneListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < bits.size(); i++) {
                    JCheckBox cb = (JCheckBox) bits.get(i);
                    cb.setSelected(false);

                }
                selectListener.actionPerformed(null);
            }
        };

        ActionListener selectListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                char[] val = getValue();
                editorLabel.setText(getLabel(val));
            }
        };

    }
}
