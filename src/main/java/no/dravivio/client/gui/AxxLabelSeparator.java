/*
 * Lays out a translated label and a separator in one GridBag row: the label keeps its own width
 * with 4 pixels after it, while the separator takes all extra width and stretches horizontally.
 * setText translates each new text, and getText returns the translated form.
 */
package no.dravivio.client.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A label followed by a horizontal line, heading a section.
 */
public class AxxLabelSeparator extends JPanel {

    private JLabel label = new JLabel();

    public AxxLabelSeparator(String text) {
        super(new GridBagLayout());
        setOpaque(false);
        add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                          GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
        add(new JSeparator(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        setText(text);
    }

    public void setText(String text) {
        label.setText(AxxMenuItem.translate(text));
    }

    public String getText() {
        return label.getText();
    }
}
