// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout.hierarchy;

/**
 * Puts the nodes of a hierarchy layout's network in ranks.
 */
public abstract class LxAbstractRankAssigner {

    private Network network;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public abstract String getName();

    public abstract Ranking assign();
}
