// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse filling its bounds.
 */
public class LxCircle extends LxVectorial {

    public LxCircle() {
        setSize(40, 40);
    }

    public Shape getOutline() {
        return new Ellipse2D.Double(-width / 2, -height / 2, width, height);
    }

    /** The next shape the user drags out in the view is a circle. */
    public static void createInteractively(LxAbstractView view) {
        view.createInteractively(LxCircle.class);
    }
}
