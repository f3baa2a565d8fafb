// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.util.EventListener;

/**
 * Told when components are added to or removed from a graph.
 */
public interface LxContainerListener extends EventListener {

    void componentAdded(LxContainerEvent e);

    void componentRemoved(LxContainerEvent e);
}
