// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout.hierarchy;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.loox.jloox.LxComponent;

/**
 * The size a hierarchy layout gives a component's node.
 */
public interface LxNodeSizer {

    Dimension2D getSize(LxComponent comp, Dimension2D size);

    Rectangle2D getBounds2D(LxComponent comp, Rectangle2D bounds);

    void readFromJLX(InputStream in) throws IOException;

    void saveAsJLX(OutputStream out) throws IOException;
}
