// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

/**
 * A line of text on a graph.
 */
public class LxText extends LxAbstractText {
}
