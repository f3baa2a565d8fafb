/*
 * Draws an etched frame around the toolbar container and reserves a bottom strip as its drag
 * handle, shrinking that strip to 2 pixels while the container is locked; insets and painting both
 * read the lock state, so layout space and drawn lines agree.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
 * The border for the toolbar container. Adds a drag handle.
 *
 */
public class ToolbarContainerBorder extends EtchedBorder{

    /**
     * The container's mouse handlers treat the bottom DRAGHEIGHT pixels as the resize handle.
     */
    public static final int DRAGHEIGHT=4;
    private static final Insets insets=new Insets(1,1,DRAGHEIGHT,1);
    private static final Insets lockedInsets=new Insets(1,1,2,1);
    
    public Insets getBorderInsets(Component comp){
        return ((ToolbarContainer)comp).isLocked()?lockedInsets:insets;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h){
        // Unlocked with h=30 gives sub=4, so the highlight line sits at y=26.
        int sub=((ToolbarContainer)c).isLocked()?2:DRAGHEIGHT;

        g.setColor(getShadowColor(c));
        g.drawLine(0,0,w,0);
        g.drawLine(0,1,0,h-sub);
        g.setColor(getHighlightColor(c));
        g.drawLine(0,h-sub,w,h-sub);
        g.drawLine(w-1,0,w-1,h-1-sub);
    }
}
