// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.util.EventObject;

/**
 * A mouse action on a component in a view (the source).
 */
public class LxMouseEvent extends EventObject {

    private LxComponent component;

    public LxMouseEvent(LxAbstractView view, LxComponent component) {
        super(view);
        this.component = component;
    }

    public LxComponent getLxComponent() {
        return component;
    }
}
