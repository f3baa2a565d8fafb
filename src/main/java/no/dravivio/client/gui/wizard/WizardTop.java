/*
 * Builds the wizard's white header strip: a bold title, an indented description below it, an icon
 * at the right spanning both rows, and a separator under everything. setText fills both texts, and
 * setIcon and getIcon pass straight through to the icon label. setWelcomeTitleVisible switches
 * between the normal header and a mode that shows only an enlarged, antialiased title.
 */
package no.dravivio.client.gui.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import no.dravivio.client.gui.AxxMultilineLabel2;

/**
 * <p>Subpanel with top area of window</p>
 */
class WizardTop extends JPanel {
    private static final Color COLOR = Color.white;
    private AxxMultilineLabel2 title = new AxxMultilineLabel2();
    private AxxMultilineLabel2 text = new AxxMultilineLabel2();
    private JLabel image = new JLabel();
    private JSeparator sep = new JSeparator();
    private Font font;
    private Font titleFont;

    public WizardTop() {
        setLayout(new GridBagLayout());
        setBackground(COLOR);
        sep.setMinimumSize(new Dimension(10, 2));
        Font f = text.getFont();
        font = f.deriveFont(Font.BOLD);
        title.setFont(font);
        // Keeps the description font's name and style and adds 8 points, e.g. 12 pt becomes 20 pt;
        // it is not bold, unlike the normal title font.
        titleFont = new Font(f.getName(), f.getStyle(), f.getSize() + 8);
        // The small preferred size stops the description's text length from sizing the panel; its
        // weights of 1.0 let it fill the spare space instead.
        text.setPreferredSize(new Dimension(100, 10));

        add(title, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 22, 0, 0), 0, 0));
        add(text, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 42, 5, 5), 0, 0));
        // Column 1 stays empty, and grid row 2 is unused, so the separator on row 3 sits directly
        // under the two text rows.
        add(image, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        add(sep, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setText(String title, String text) {
        this.title.setText(title);
        this.text.setText(text);
    }

    public void setIcon(ImageIcon icon) {
        image.setIcon(icon);
    }

    public Icon getIcon() {
        return image.getIcon();
    }

    public void setWelcomeTitleVisible(boolean state) {
        image.setVisible(!state);
        sep.setVisible(!state);
        text.setVisible(!state);
        // In welcome mode the icon, separator and description are hidden and only the larger title
        // remains.
        title.setFont(state ? titleFont : font);
        title.setAntialiasingEnabled(state);
    }
}
