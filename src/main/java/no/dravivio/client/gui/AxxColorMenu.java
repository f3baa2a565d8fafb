/*
 * Builds a popup of twenty palette buttons in a 4-by-5 grid, a hidden transparent button and a
 * button that opens the standard color chooser. Every path ends in choose, which stores the color,
 * hides the popup and fires an action event with the command "color"; listeners then read the
 * result through getColor. setColor only presets the value, which the chooser dialog starts from.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Popup with a palette of colors, an optional transparent choice and a button for other colors.
 * Picking a color sets it and fires an action event.
 */
public class AxxColorMenu extends AxxPopupMenu {

    /**
     * Twenty entries, exactly filling the 4 rows by 5 columns of the palette grid.
     */
    private static final Color[] COLORS = {
        Color.black, Color.darkGray, Color.gray, Color.lightGray, Color.white,
        Color.red, Color.orange, Color.yellow, Color.green, Color.cyan,
        Color.blue, Color.magenta, Color.pink, new Color(128, 0, 0), new Color(0, 128, 0),
        new Color(0, 0, 128), new Color(128, 128, 0), new Color(0, 128, 128), new Color(128, 0, 128), new Color(255, 255, 225)
    };

    /**
     * Transparent black; its zero alpha tells it apart from Color.black.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    private Color color = Color.black;
    private JButton transparent = new JButton(AxxMenuItem.translate("$TRANSPARENT"));

    public AxxColorMenu() {
        JPanel palette = new JPanel(new GridLayout(4, 5, 2, 2));
        palette.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        for (int i = 0; i < COLORS.length; i++) {
            // The final copy lets each anonymous listener keep its own palette color.
            final Color c = COLORS[i];
            JButton b = new JButton();
            b.setBackground(c);
            b.setPreferredSize(new Dimension(16, 16));
            b.setBorder(BorderFactory.createLineBorder(Color.gray));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose(c);
                }
            });
            palette.add(b);
        }
        add(palette);
        transparent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose(TRANSPARENT);
            }
        });
        // Hidden until setShowTransparentColor(true) is called.
        transparent.setVisible(false);
        add(transparent);
        JButton more = new JButton(AxxMenuItem.translate("$MORE_COLORS"));
        more.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The popup is closed before the modal dialog opens; a cancelled dialog returns
                // null, so no event fires and color keeps its old value.
                setVisible(false);
                Color c = JColorChooser.showDialog(getInvoker(), null, color);
                if (c != null) {
                    choose(c);
                }
            }
        });
        add(more);
    }

    private void choose(Color c) {
        color = c;
        setVisible(false);
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "color"));
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setShowTransparentColor(boolean visible) {
        transparent.setVisible(visible);
    }
}
