// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Another place a component is shown: it paints the component at its own location.
 */
public class LxReference extends LxComponent {

    private LxComponent referenced;

    public LxReference() {
    }

    public LxReference(LxContainer container, LxComponent referenced) {
        this.referenced = referenced;
        setBounds(referenced.getX(), referenced.getY(), referenced.getWidth(), referenced.getHeight());
        container.add(this);
    }

    public LxComponent getReferenced() {
        return referenced;
    }

    void setReferenced(LxComponent referenced) {
        this.referenced = referenced;
    }

    public void paint(Graphics2D g) {
        if (!isVisible() || referenced == null)
            return;
        AffineTransform t = g.getTransform();
        g.translate(x - referenced.getX(), y - referenced.getY());
        referenced.paint(g);
        g.setTransform(t);
    }
}
