// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout.hierarchy;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of a network by rank (rank 0 first).
 */
public class Ranking {

    private Network network;
    private List<List<Network.Node>> ranks = new ArrayList<List<Network.Node>>();

    public Ranking(Network network) {
        this.network = network;
    }

    public Network getNetwork() {
        return network;
    }

    public void addNodeInRank(Network.Node node, int rank) {
        while (ranks.size() <= rank)
            ranks.add(new ArrayList<Network.Node>());
        ranks.get(rank).add(node);
    }

    public int getRankCount() {
        return ranks.size();
    }

    public List<Network.Node> getRank(int rank) {
        return ranks.get(rank);
    }
}
