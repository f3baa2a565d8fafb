// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout.hierarchy;

import com.loox.jloox.LxComponent;

/**
 * Ranks each node by getRankIndex of its component.
 */
public abstract class LxPredefinedRankAssigner extends LxAbstractRankAssigner {

    public abstract int getRankIndex(LxComponent component);

    public String getName() {
        return "Predefined";
    }

    public Ranking assign() {
        Network network = getNetwork();
        Ranking ranking = new Ranking(network);
        for (int i = 0; i < network.getNodeCount(); i++) {
            Network.Node n = network.getNode(i);
            ranking.addNodeInRank(n, Math.max(0, getRankIndex(n.getComponent())));
        }
        return ranking;
    }
}
