// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

/**
 * Something components are put in: a graph or a group.
 */
public interface LxContainer {

    LxComponent[] getComponents();

    void add(LxComponent comp);

    void remove(LxComponent comp);
}
