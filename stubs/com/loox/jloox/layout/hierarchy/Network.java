// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout.hierarchy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxComponent;

/**
 * The components of a layout as nodes, joined by the links between them (from the first end
 * to the second).
 */
public class Network {

    private Map<LxComponent, Node> nodes = new LinkedHashMap<LxComponent, Node>();

    public Network(List<LxComponent> components) {
        for (LxComponent c : components) {
            if (!(c instanceof LxAbstractLink))
                nodes.put(c, new Node(c));
        }
        for (LxComponent c : nodes.keySet()) {
            if (c.getGraph() == null)
                continue;
            for (LxAbstractLink l : c.getGraph().getLinks(c)) {
                Node from = nodes.get(l.getHandle1().getComponent());
                Node to = nodes.get(l.getHandle2().getComponent());
                if (from != null && to != null && from.getComponent() == c && !from.outputs.contains(to)) {
                    from.outputs.add(to);
                    to.inputs.add(from);
                }
            }
        }
    }

    public LxComponent[] getComponents() {
        return nodes.keySet().toArray(new LxComponent[nodes.size()]);
    }

    public Node getNode(LxComponent comp) {
        return nodes.get(comp);
    }

    public Node getNode(int i) {
        return new ArrayList<Node>(nodes.values()).get(i);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    /**
     * A component and its links.
     */
    public static class Node {

        private LxComponent component;
        private List<Node> inputs = new ArrayList<Node>();
        private List<Node> outputs = new ArrayList<Node>();

        Node(LxComponent component) {
            this.component = component;
        }

        public LxComponent getComponent() {
            return component;
        }

        public int getInputDegree() {
            return inputs.size();
        }

        public Node getInputNode(int i) {
            return inputs.get(i);
        }

        public int getOutputDegree() {
            return outputs.size();
        }

        public Node getOutputNode(int i) {
            return outputs.get(i);
        }
    }
}
