/*
 * Paints a two-tone frame on a light background: light lines on the top and left edges, dark lines
 * on the bottom and right, with a white rectangle just inside.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

/**
 *  A class replicating the (default) XP title bar.
 *  Used as border.
 *
 */
class XPBorder extends EmptyBorder 
{
    private static final Color LIGHT = new Color(230,228,211);
    private static final Color DARK  = new Color(202,199,185);
    private static final int   MARGIN = 5;
    public XPBorder() {
        super(new Insets(2, 5, 2, 2)); // default margin
    }
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        // The passed x and y are ignored; the frame starts 3 px from the left and at row 0.
        x = 3;
        g.setColor(Color.white);
        g.drawRect(x+1, 1, w-x-3, h-3);
        g.setColor(LIGHT);
        g.drawLine(x, 0, w, 0);
        g.drawLine(x, 1, x, h);
        
        g.setColor(DARK);
        // Pulls w and h in by one so the dark lines land on the last pixel, e.g. w=100 draws at
        // column 99.
        h--;
        w--;
        g.drawLine(x+1, h, w, h);
        g.drawLine(w, 1, w, h);
    }
}
