// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

/**
 * Helpers on several components.
 */
public class Lx {

    /**
     * Lines components up: vertical 1 tops, 2 bottoms; horizontal 1 left sides, 2 right sides
     * (0 leaves that direction alone), on the outermost one plus the offset, or on the first
     * component when toFirst.
     */
    public static void alignComponents(LxComponent[] comps, int vertical, double vOffset, int horizontal,
                                       double hOffset, boolean toFirst) {
        if (comps.length == 0)
            return;
        double top = comps[0].getY(), bottom = comps[0].getY() + comps[0].getHeight();
        double left = comps[0].getX(), right = comps[0].getX() + comps[0].getWidth();
        for (int i = 1; i < comps.length && !toFirst; i++) {
            top = Math.min(top, comps[i].getY());
            bottom = Math.max(bottom, comps[i].getY() + comps[i].getHeight());
            left = Math.min(left, comps[i].getX());
            right = Math.max(right, comps[i].getX() + comps[i].getWidth());
        }
        for (LxComponent c : comps) {
            double nx = horizontal == 1 ? left + hOffset : horizontal == 2 ? right - c.getWidth() + hOffset : c.getX();
            double ny = vertical == 1 ? top + vOffset : vertical == 2 ? bottom - c.getHeight() + vOffset : c.getY();
            c.setLocation(nx, ny);
        }
    }
}
