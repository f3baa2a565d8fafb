// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.util.EventObject;

/**
 * A component added to or removed from a graph.
 */
public class LxContainerEvent extends EventObject {

    private LxComponent component;

    public LxContainerEvent(LxContainer source, LxComponent component) {
        super(source);
        this.component = component;
    }

    public LxComponent getComponent() {
        return component;
    }
}
