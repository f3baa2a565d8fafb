/*
 * Rank assigner that walks the network depth-first, starting from nodes sorted by fewest inputs
 * and following links both ways. Each node gets a rank one below its walk depth, so depths 0 and 1
 * both map to rank 0. Nodes in the end-node list are treated as already visited, so the walk
 * neither ranks them nor passes through them. After the walk, each end node is added at the rank
 * index equal to the current rank count, in list order. assign builds the sorted list, the marks
 * and the end-node sequence, then sets them to null, so the mark helpers work only during assign.
 */
package no.dravivio.client.gui.map.layout;

import com.loox.jloox.LxComponent;
import com.loox.jloox.layout.hierarchy.LxAbstractRankAssigner;
import com.loox.jloox.layout.hierarchy.Network;
import com.loox.jloox.layout.hierarchy.Ranking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class PredefinedNodesDFSRankAssigner extends LxAbstractRankAssigner {

  public PredefinedNodesDFSRankAssigner(Vector end) {
    super();
    endNodes = end;
  }

  public String getName() {
    return "DFS";
  }

  public Ranking assign() {
    Network network = getNetwork();
    Ranking ranking = new Ranking(network);
    sortedNodes = new ArrayList(network.getNodeCount());
    for (int i = 0; i < getNetwork().getNodeCount(); i++)
      sortedNodes.add(getNetwork().getNode(i));

    // Fewest inputs come first, and ties go to the node with more outputs, so walks tend to start
    // from roots.
    Collections.sort(sortedNodes, new InDegreeComparator());
    markedNodes = new HashMap(getNetwork().getNodeCount());
    ranking = traverse(ranking, true);
    // The end nodes are skipped by the walk and placed in the last ranks instead
    for (int i = 0; i < sequenceNodes.size(); i++)
      ranking.addNodeInRank((Network.Node) sequenceNodes.get(i), ranking.getRankCount());

    sortedNodes.clear();
    sortedNodes = null;
    markedNodes.clear();
    markedNodes = null;
    sequenceNodes.clear();
    sequenceNodes = null;
    return ranking;
  }

  final boolean isMarked(Network.Node node) {
    // markedNodes maps each node to itself and is used only as a set.
    return markedNodes.containsKey(node);
  }

  final void unmark(Network.Node node) {
    markedNodes.remove(node);
  }

  final void mark(Network.Node node) {
    markedNodes.put(node, node);
  }

  /**
   * Pairs a queued node with its number of steps from the start of the walk.
   */
  class WalkedNode {
    private Network.Node node;

    private int depth;

    int getDepth() {
      return depth;
    }

    Network.Node getNetworkNode() {
      return node;
    }

    WalkedNode(Network.Node networkNode, int walkDepth) {
      node = networkNode;
      depth = walkDepth;
    }
  }

  Vector endNodes = null;

  Vector sequenceNodes = null;

  /**
   * Resolves end components to network nodes by equality. Components not in the network are
   * silently dropped, and a component listed twice appears twice in sequenceNodes.
   */
  private HashMap initEndNodes() {

    HashMap endMap = new HashMap();
    sequenceNodes = new Vector();
    Network.Node node = null;

    Network network = getNetwork();

    LxComponent[] lxc = network.getComponents();
    int len = endNodes.size();
    for (int jnx = 0; jnx < len; jnx++) {
      boolean found = false;
      LxComponent endComp = (LxComponent) endNodes.get(jnx);
      // Scanning stops at the first matching component.
      for (int inx = 0; inx < lxc.length && found == false; inx++) {
        LxComponent comp = lxc[inx];
        if (comp.equals(endComp)) {
          node = network.getNode(comp);
          endMap.put(node, node);
          sequenceNodes.add(node);
          found = true;
        }
      }
    }
    return endMap;
  }

  private void markIfEndNode(HashMap endMap, Network.Node node) {
    // Marking an end node makes the walk treat it as visited, so it gets no depth-based rank and
    // its neighbours are not reached through it.
    if (endMap.containsKey(node) == true)
      mark(node);
  }

  private Ranking traverse(Ranking ranking, boolean hierarchical) {

    int inx = 0;

    HashMap endMap = initEndNodes();
    Iterator iterator = sortedNodes.iterator();

    while (iterator.hasNext()) {

      inx++;

      Network.Node start = (Network.Node) iterator.next();
      markIfEndNode(endMap, start);

      if (!isMarked(start)) {

        LinkedList pending = new LinkedList();
        // Neighbours are pushed at the front, so pending works as a stack and the walk goes
        // depth-first.
        pending.addLast(new WalkedNode(start, 0));

        while (!pending.isEmpty()) {

          WalkedNode walked = (WalkedNode) pending.removeFirst();
          Network.Node current = walked.getNetworkNode();

          markIfEndNode(endMap, current);
          // A node queued more than once is ranked only the first time it is taken off, at that
          // entry's depth.
          if (!isMarked(current)) {

            mark(current);
            // For example, depths 0 and 1 give rank 0, and depth 3 gives rank 2.
            int rankIndex = 0;
            if (walked.getDepth() > 0)
              rankIndex = walked.getDepth() - 1;
            else
              rankIndex = walked.getDepth();

            ranking.addNodeInRank(current, rankIndex);

            for (int j = 0; j < current.getOutputDegree(); j++) {
              Network.Node target = current.getOutputNode(j);

              pending.addFirst(
                  new WalkedNode(target, walked.getDepth() + 1));
            }
            // Inputs are pushed after outputs, so they are taken off first.
            for (int k = 0; k < current.getInputDegree(); k++) {
              Network.Node source = current.getInputNode(k);

              pending.addFirst(
                  new WalkedNode(source, walked.getDepth() + 1));
            }
          }
        }
      }
    }
    endMap.clear();
    endMap = null;
    return ranking;
  }

  class InDegreeComparator
      implements Comparator {

    /**
     * In-degrees 0 and 2 give -2, so the first node sorts earlier. With equal in-degrees,
     * out-degrees 3 and 1 give -2, so the node with more outputs comes first.
     */
    public int compare(Object left, Object right) {
      Network.Node first = (Network.Node) left;
      Network.Node second = (Network.Node) right;
      int diff = first.getInputDegree() - second.getInputDegree();
      if (diff != 0)
        return diff;
      else
        return second.getOutputDegree() - first.getOutputDegree();
    }
  }

  ArrayList sortedNodes = null;

  HashMap markedNodes = null;

}
