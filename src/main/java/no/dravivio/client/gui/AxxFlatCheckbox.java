/*
 * Replaces all four check box icons with one Icon that reads the button's enabled and selected
 * state at paint time and draws an 11-pixel square, with a check mark when selected. An enabled
 * box is filled with the text field background and framed in controlDkShadow; a disabled one is
 * left unfilled and is framed and checked in disabledColor. setInsets fixes the insets regardless
 * of the border.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Check box drawn as a flat square, as in tables and forms; when disabled it is drawn in the
 * disabled color.
 */
public class AxxFlatCheckbox extends AxxCheckBox {

    private static final int SIZE = 11;

    private Color disabledColor = SystemColor.controlShadow;
    private Insets insets;

    private Icon icon = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            AbstractButton b = (AbstractButton) c;
            Color line = b.isEnabled() ? UIManager.getColor("controlDkShadow") : disabledColor;
            // Disabled boxes are not filled, so the component background shows through.
            if (b.isEnabled()) {
                g.setColor(UIManager.getColor("TextField.background"));
                g.fillRect(x, y, SIZE, SIZE);
            }
            g.setColor(line);
            // SIZE - 1 because drawRect covers width plus one pixels, giving an 11-pixel frame.
            g.drawRect(x, y, SIZE - 1, SIZE - 1);
            if (b.isSelected()) {
                // check mark
                for (int i = 0; i < 3; i++) {
                    // Three passes one pixel apart make a 3-pixel stroke: the first goes
                    // (2,4)-(4,6)-(8,2) from the icon origin, the last (2,6)-(4,8)-(8,4).
                    g.drawLine(x + 2, y + 4 + i, x + 4, y + 6 + i);
                    g.drawLine(x + 4, y + 6 + i, x + 8, y + 2 + i);
                }
            }
        }

        public int getIconWidth() {
            return SIZE;
        }

        public int getIconHeight() {
            return SIZE;
        }
    };

    public AxxFlatCheckbox() {
        super();
        setIcon(icon);
        setSelectedIcon(icon);
        setDisabledIcon(icon);
        setDisabledSelectedIcon(icon);
    }

    public void setDisabledColor(Color color) {
        disabledColor = color;
        repaint();
    }

    /**
     * Space around the box, whatever the border.
     */
    public void setInsets(Insets insets) {
        this.insets = insets;
        // Insets change the preferred size, so layout is redone.
        revalidate();
    }

    public Insets getInsets() {
        // A clone is returned so callers changing it cannot alter the stored insets; with none
        // set, the border's insets apply.
        return insets != null ? (Insets) insets.clone() : super.getInsets();
    }
}
