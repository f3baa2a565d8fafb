// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxLayoutManager;
import com.loox.jloox.layout.hierarchy.LxAbstractRankAssigner;
import com.loox.jloox.layout.hierarchy.LxDFSRankAssigner;
import com.loox.jloox.layout.hierarchy.LxNodeSizer;
import com.loox.jloox.layout.hierarchy.LxRubberNodePlacer;
import com.loox.jloox.layout.hierarchy.Network;

/**
 * Places components in ranks: the rank assigner ranks the network of the components and their
 * links, the node placer places the ranks in the layout's direction from its top-left corner.
 */
public class LxHierarchyLayout extends LxLayoutManager {

    public enum Direction {
        TOP_TO_BOTTOM, LEFT_TO_RIGHT
    }

    public enum LinkStraighteningPolicy {
        NEVER, ALWAYS
    }

    private Direction direction = Direction.TOP_TO_BOTTOM;
    private LxAbstractRankAssigner rankAssigner = new LxDFSRankAssigner();
    private LxRubberNodePlacer nodePlacer = new LxRubberNodePlacer();
    private LxNodeSizer nodeSizer;

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setLinkStraighteningPolicy(LinkStraighteningPolicy policy) {
        // Finer placement setting of the library; this stand-in places nodes by rank only.
    }

    public void setRankAssigner(LxAbstractRankAssigner rankAssigner) {
        this.rankAssigner = rankAssigner;
    }

    public LxRubberNodePlacer getNodePlacer() {
        return nodePlacer;
    }

    public void setNodePlacer(LxRubberNodePlacer nodePlacer) {
        this.nodePlacer = nodePlacer;
    }

    public LxNodeSizer getNodeSizer() {
        return nodeSizer;
    }

    public void setNodeSizer(LxNodeSizer nodeSizer) {
        this.nodeSizer = nodeSizer;
    }

    public void setConnectedComponentSpacing(double spacing) {
        // Finer placement setting of the library; this stand-in places nodes by rank only.
    }

    public void setIncludingComponentLabels(boolean on) {
        // Finer placement setting of the library; this stand-in places nodes by rank only.
    }

    public void setResizeNodes(boolean on) {
        // Finer placement setting of the library; this stand-in places nodes by rank only.
    }

    public void setSimplifyLinks(boolean on) {
        // Finer placement setting of the library; this stand-in places nodes by rank only.
    }

    public void setX(int x) {
        setX((double) x);
    }

    public void setY(int y) {
        setY((double) y);
    }

    public void setLineThickness(int thickness) {
        setLineThickness((float) thickness);
    }

    public int run() {
        Network network = new Network(components);
        rankAssigner.setNetwork(network);
        nodePlacer.setLayout(this);
        nodePlacer.place(rankAssigner.assign());
        int placed = 0;
        for (LxComponent c : components) {
            if (!(c instanceof LxAbstractLink))
                placed++;
        }
        return placed;
    }

    /** A panel to change the node placer's spacings. */
    public JComponent createSettingsDialog() {
        JPanel panel = new JPanel(new GridLayout(0, 2));
        final JSpinner node = new JSpinner(new SpinnerNumberModel(10.0, 0.0, 1000.0, 1.0));
        final JSpinner rank = new JSpinner(new SpinnerNumberModel(10.0, 0.0, 1000.0, 1.0));
        ChangeListener l = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                nodePlacer.setNodeSpacing(((Number) node.getValue()).doubleValue());
                nodePlacer.setRankSpacing(((Number) rank.getValue()).doubleValue());
            }
        };
        node.addChangeListener(l);
        rank.addChangeListener(l);
        panel.add(new JLabel("Node spacing"));
        panel.add(node);
        panel.add(new JLabel("Rank spacing"));
        panel.add(rank);
        return panel;
    }
}
