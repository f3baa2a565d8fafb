/*
 * Lays out an icon label to the left of one text field and forwards text, icon and action
 * listeners to them, so the panel can serve as an editing component. setValues replaces both text
 * and icon and then queues a task on the Swing event thread that selects all the text and gives
 * the field focus, so typing overwrites the old value.
 */
package no.dravivio.client.gui.renderers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.LineBorderInset;

/**
 * Component containing icon, and a text field.
 *
 */
public class DefaultBaseEditorComponent extends JPanel {
    protected JTextField textField;
    protected JLabel icon;

    public DefaultBaseEditorComponent() {
        init();
    }

    /**
     * Initializes components
     */
    protected void init() {
        textField = new JTextField();
        icon = new JLabel("");
        icon.setBorder(GUIConstants.NO_CELL_BORDER);
        // Black line border with insets of 4 pixels on the left and 1 on the other sides.
        textField.setBorder(new LineBorderInset(Color.black, new Insets(1, 4, 1, 1)));
        setLayout(new BorderLayout());
        add(icon, BorderLayout.WEST);
        add(textField, BorderLayout.CENTER);
        icon.setOpaque(false);
    }

    public Icon getIcon() {
        return icon.getIcon();
    }

    public String getText() {
        return textField.getText();
    }

    /**
     * Updates the values of icon and text.
     * @param value the new text string
     */
    public void setValues(String value, Icon icon) {
        setText(value);
        setIcon(icon);
        // Deferred with invokeLater so selection and focus happen after the current event
        // finishes, not during setValues itself.
        SwingUtilities.invokeLater(selectAll);
    }

    protected Runnable selectAll = new Runnable() {
        public void run() {
            textField.selectAll();
            textField.requestFocus();
        }
    };

    /**
     * Sets the text in the editing field
     */
    public void setText(String value) {
        // A null value shows as an empty field.
        textField.setText(value != null ? value : "");
    }

    public void setIcon(Icon icon) {
        this.icon.setIcon(icon);
    }

    public JTextField getTextField() {
        return textField;
    }

    public void addActionListener(ActionListener l) {
        textField.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        textField.removeActionListener(l);
    }
}
