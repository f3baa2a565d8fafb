// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout.hierarchy;

/**
 * Ranks each node one below the deepest node linking to it, starting from the nodes nothing
 * links to (a node in a cycle starts one of its own).
 */
public class LxDFSRankAssigner extends LxAbstractRankAssigner {

    public String getName() {
        return "DFS";
    }

    public Ranking assign() {
        Network network = getNetwork();
        java.util.Map<Network.Node, Integer> rank = new java.util.HashMap<Network.Node, Integer>();
        for (int i = 0; i < network.getNodeCount(); i++) {
            Network.Node n = network.getNode(i);
            if (n.getInputDegree() == 0 || !rank.containsKey(n))
                walk(n, 0, rank, new java.util.HashSet<Network.Node>());
        }
        Ranking ranking = new Ranking(network);
        for (int i = 0; i < network.getNodeCount(); i++)
            ranking.addNodeInRank(network.getNode(i), rank.get(network.getNode(i)));
        return ranking;
    }

    private void walk(Network.Node n, int depth, java.util.Map<Network.Node, Integer> rank,
                      java.util.Set<Network.Node> path) {
        Integer r = rank.get(n);
        if (path.contains(n) || (r != null && r >= depth))
            return;
        rank.put(n, depth);
        path.add(n);
        for (int i = 0; i < n.getOutputDegree(); i++)
            walk(n.getOutputNode(i), depth + 1, rank, path);
        path.remove(n);
    }
}
