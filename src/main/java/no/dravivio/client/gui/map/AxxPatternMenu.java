/*
 * Builds a popup palette of eight 8x8 black-and-white fill patterns, drawn from row bitmasks, as a
 * 2x4 grid of buttons that each paint themselves with their own pattern. Clicking a button stores
 * that index, hides the popup and fires an action event with the command "pattern". Listeners then
 * read the choice through getPattern, getImage or getPaint, which build a fresh tile from the
 * current index. setPattern stores any int, but the getters need an index from 0 to 7.
 */
package no.dravivio.client.gui.map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxPopupMenu;

/**
 * Popup with a palette of fill patterns. Picking one sets it and fires an action event.
 */
public class AxxPatternMenu extends AxxPopupMenu {

    /**
     * Edge length of a tile in pixels, matching the eight masks per pattern and the eight bits per
     * mask.
     */
    private static final int SIZE = 8;

    /** The patterns, one 8 bit row mask per line: solid, lines, diagonals, crosses and dots. */
    private static final int[][] PATTERNS = {
        {0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff},
        {0xff, 0x00, 0x00, 0x00, 0xff, 0x00, 0x00, 0x00},
        {0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88},
        {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80},
        {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01},
        {0xff, 0x88, 0x88, 0x88, 0xff, 0x88, 0x88, 0x88},
        {0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81},
        {0x88, 0x00, 0x22, 0x00, 0x88, 0x00, 0x22, 0x00},
    };

    /**
     * Index into PATTERNS; it starts at the solid pattern.
     */
    private int pattern = 0;

    public AxxPatternMenu() {
        // Two rows of four columns hold exactly the eight patterns.
        JPanel palette = new JPanel(new GridLayout(2, 4, 2, 2));
        palette.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        for (int i = 0; i < PATTERNS.length; i++) {
            // A final copy of the loop index, because the anonymous listener can capture only
            // final locals.
            final int p = i;
            // The texture is anchored at the origin, so the tile repeats every 8 pixels across the
            // button.
            final Paint paint = new TexturePaint(createImage(i), new Rectangle(0, 0, SIZE, SIZE));
            JButton b = new JButton() {
                protected void paintComponent(Graphics g) {
                    ((java.awt.Graphics2D) g).setPaint(paint);
                    // The whole button is filled with the pattern instead of the default button
                    // face.
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            };
            b.setPreferredSize(new Dimension(20, 20));
            b.setBorder(BorderFactory.createLineBorder(Color.gray));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose(p);
                }
            });
            palette.add(b);
        }
        add(palette);
    }

    private void choose(int p) {
        pattern = p;
        // The popup is hidden before listeners are told, so they see it closed and the new pattern
        // already stored.
        setVisible(false);
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "pattern"));
    }

    /**
     * The pattern tile: black where the mask has a bit set, white elsewhere.
     */
    private static BufferedImage createImage(int p) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Bit 7 is the leftmost pixel: x=0 tests 0x80 and x=7 tests 0x01, so a row of 0x88
                // sets pixels 0 and 4.
                boolean set = (PATTERNS[p][y] & (0x80 >> x)) != 0;
                image.setRGB(x, y, set ? Color.black.getRGB() : Color.white.getRGB());
            }
        }
        return image;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    /** @return the tile of the current pattern */
    public Image getImage() {
        return createImage(pattern);
    }

    /** @return the current pattern as a paint */
    public Paint getPaint() {
        // Each call builds a new tile and paint, so a later choice does not change a paint already
        // handed out.
        return new TexturePaint(createImage(pattern), new Rectangle(0, 0, SIZE, SIZE));
    }
}
