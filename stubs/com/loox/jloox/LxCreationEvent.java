// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.util.EventObject;

/**
 * An element the user made in a view.
 */
public class LxCreationEvent extends EventObject {

    private LxElement element;

    public LxCreationEvent(LxAbstractView view, LxElement element) {
        super(view);
        this.element = element;
    }

    public LxElement getElement() {
        return element;
    }

    public LxAbstractView getView() {
        return (LxAbstractView) getSource();
    }
}
