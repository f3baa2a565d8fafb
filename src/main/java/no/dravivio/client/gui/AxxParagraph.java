/*
 * Lays out an icon in a left column that spans two rows, with a title above a word wrapped text in
 * the right column, on a transparent panel. The setters pass their values straight to the three
 * child components, which subclasses can reach through the protected fields.
 */
package no.dravivio.client.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.text.AxxWordwrapLabel;

/**
 * An icon beside a title and a word wrapped text.
 */
public class AxxParagraph extends JPanel {

    protected JLabel icon = new JLabel();
    protected AliasedLabel title = new AliasedLabel();
    protected AxxWordwrapLabel text = new AxxWordwrapLabel();

    public AxxParagraph() {
        // With all three null the paragraph starts empty and is filled through the setters.
        this(null, null, null);
    }

    public AxxParagraph(Icon icon, String title, String text) {
        super(new GridBagLayout());
        setOpaque(false);
        // The icon spans both rows and keeps its own size, with 8 pixels between it and the right
        // column.
        add(this.icon, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0));
        add(this.title, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
        // Only the text row has vertical weight, so extra height goes to the text while the title
        // keeps its height; both stretch across the width.
        add(this.text, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        setIcon(icon);
        setTitle(title);
        setText(text);
    }

    public void setIcon(Icon icon) {
        this.icon.setIcon(icon);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setTitleFont(Font font) {
        title.setFont(font);
    }
}
