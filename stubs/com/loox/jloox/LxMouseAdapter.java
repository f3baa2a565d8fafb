// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.util.EventListener;

/**
 * Told of mouse actions on a component; does nothing unless overridden.
 */
public abstract class LxMouseAdapter implements EventListener {

    public void mouseDoubleClicked(LxMouseEvent e) {
    }
}
