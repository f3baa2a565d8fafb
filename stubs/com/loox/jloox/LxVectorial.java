// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * An element drawn from a shape (centre-relative coordinates): filled with its paint, outlined
 * with its line style.
 */
public abstract class LxVectorial extends LxElement {

    /** The outline, origin at the centre. */
    public abstract Shape getOutline();

    public void paintElement(Graphics2D g) {
        Shape s = getOutline();
        if (getPaint() != null) {
            g.setPaint(getPaint());
            g.fill(s);
        }
        if (getLineColor() != null && getLineThickness() > 0) {
            g.setColor(getLineColor());
            g.setStroke(getLineStroke());
            g.draw(s);
        }
    }
}
