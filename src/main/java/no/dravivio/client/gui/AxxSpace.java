package no.dravivio.client.gui;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Transparent filler taking up a fixed size, or no size of its own when made without one.
 */
public class AxxSpace extends JComponent {

    public AxxSpace() {
        this(0, 0);
    }

    public AxxSpace(int width, int height) {
        Dimension size = new Dimension(width, height);
        // Maximum size is not set, so layouts that use it, such as BoxLayout, may stretch the
        // space.
        setPreferredSize(size);
        setMinimumSize(size);
        setOpaque(false);
    }
}
