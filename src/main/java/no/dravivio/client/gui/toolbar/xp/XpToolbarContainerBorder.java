package no.dravivio.client.gui.toolbar.xp;

import java.awt.Component;
import java.awt.Graphics;

import no.dravivio.client.gui.ToolbarContainer;
import no.dravivio.client.gui.ToolbarContainerBorder;

/**
 * The flat XP style border for the toolbar container: one line above the drag handle, no
 * etched frame.
 */
public class XpToolbarContainerBorder extends ToolbarContainerBorder {

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        int sub = ((ToolbarContainer) c).isLocked() ? 2 : DRAGHEIGHT;
        g.setColor(getShadowColor(c));
        g.drawLine(0, h - sub, w, h - sub);
    }
}
