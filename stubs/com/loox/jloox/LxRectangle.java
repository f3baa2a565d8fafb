// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A plain rectangle.
 */
public class LxRectangle extends LxAbstractRectangle {

    public LxRectangle() {
    }

    public LxRectangle(LxContainer parent, Rectangle2D r) {
        super(parent, r);
    }
}
