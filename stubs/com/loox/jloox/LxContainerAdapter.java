// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

/**
 * A container listener that does nothing unless overridden.
 */
public abstract class LxContainerAdapter implements LxContainerListener {

    public void componentAdded(LxContainerEvent e) {
    }

    public void componentRemoved(LxContainerEvent e) {
    }
}
