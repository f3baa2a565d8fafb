// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.util.EventListener;

/**
 * Told when the user has made an element in a view.
 */
public interface LxCreationListener extends EventListener {

    void elementCreated(LxCreationEvent e);
}
