/*
 * Left-to-right hierarchy layout over every component of a view's graph. The constructor sets the
 * starting geometry and spacing. run then chooses one of two ranking strategies: detailed mode
 * ranks nodes by an Integer stored as each component's user data, while the other mode ranks them
 * by a depth-first walk that puts the given end nodes in the last ranks. Nodes are measured at
 * half their real size, so spacing is worked out as if components were smaller than they are.
 */
package no.dravivio.client.gui.map.layout;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainer;
import com.loox.jloox.LxLayoutManager;
import com.loox.jloox.layout.LxHierarchyLayout;
import com.loox.jloox.layout.hierarchy.LxAbstractRankAssigner;
import com.loox.jloox.layout.hierarchy.LxDFSRankAssigner;
import com.loox.jloox.layout.hierarchy.LxNodeSizer;
import com.loox.jloox.layout.hierarchy.LxPredefinedRankAssigner;
import com.loox.jloox.layout.hierarchy.LxRubberNodePlacer;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Network layout.
 *
 */
public class NetworkLayout extends LxHierarchyLayout {

    private LxAbstractView view = null;

    private LxContainer test;

    private LxRubberNodePlacer nodePlacer = null;

    LxDFSRankAssigner lxDFSRankAssigner = new LxDFSRankAssigner();

    PredefinedRankAssigner ranking = new PredefinedRankAssigner();

    /**
     * Holds the rank assigner most recently chosen by run; it starts as the user-data ranking.
     */
    private LxAbstractRankAssigner rankAssigner = ranking;

    /**
     * Halves each component's measured size. For example, a 40x20 node is treated as 20x10, and
     * its bounds keep their origin while shrinking the same way. Nothing is read from or written
     * to JLX streams.
     */
    LxNodeSizer nodeSizer = new LxNodeSizer() {
        public Dimension2D getSize(LxComponent comp, Dimension2D compSize) {
            comp.getSize(compSize);
            compSize.setSize(compSize.getWidth() / 2.0d, compSize.getHeight() / 2.0d);
            return compSize;
        }

        public Rectangle2D getBounds2D(LxComponent comp, Rectangle2D compBounds) {
            comp.getBounds2D(compBounds);
            compBounds.setRect(compBounds.getX(), compBounds.getY(),
                    compBounds.getWidth() / 2.0d, compBounds.getHeight() / 2.0d);
            return compBounds;
        }
        public void readFromJLX(InputStream in) throws IOException {
        }

        public void saveAsJLX(OutputStream out) throws IOException {
        }
    };

    public NetworkLayout(LxAbstractView view) {
        this.view = view;
        setX(50.0d);
        setY(18.0d);
        // The layout area is twice the view's visible rectangle as it was at construction; later
        // resizes of the view do not change it.
        setWidth(view.getVisibleRect().getWidth() * 2);
        setHeight(view.getVisibleRect().getHeight() * 2);
        // The large spacing keeps unconnected subgraphs well apart.
        super.setConnectedComponentSpacing(1000.0d);
        setPropagate(true);
        setDirection(LxHierarchyLayout.Direction.LEFT_TO_RIGHT);
        setFitToBoundsPolicy(LxLayoutManager.FitPolicy.NEVER);
        setLinkStraighteningPolicy(LxHierarchyLayout.LinkStraighteningPolicy.ALWAYS);
        setIncludingComponentLabels(true);
        setSimplifyLinks(false);
        setRankAssigner(ranking);
        nodePlacer = getNodePlacer();
        nodePlacer.setNodeSpacing(10.0d);
        nodePlacer.setEdgeSpacing(10.0d);
        nodePlacer.setRankSpacing(1.0d);
        setNodePlacer(nodePlacer);
        super.setResizeNodes(true);
        createSettingsDialog();
    }

    /**
     * Runs with no extra spacing, so only the chosen mode's base spacings apply.
     */
    public int run(boolean detailed, Vector endNodes) {
        return run(0.0d, 0.0d, 0.0d, detailed, endNodes);
    }

    /**
     * The three spacing arguments are added to the base values of the chosen mode. For example,
     * nodeSpacing 5 gives 75 in detailed mode and 45 in the other mode.
     */
    public int run(double nodeSpacing, double edgeSpacing, double rankSpacing, boolean detailed, Vector endNodes) {
        setLinkStraighteningPolicy(LxHierarchyLayout.LinkStraighteningPolicy.ALWAYS);

        nodePlacer = getNodePlacer();

        LxAbstractGraph graph = view.getGraph();
        if (detailed == true) {
            setY(0);
            setX(20);
            rankAssigner = ranking;
            setRankAssigner(rankAssigner);
            nodePlacer.setNodeSpacing(nodeSpacing+70.0);
            nodePlacer.setEdgeSpacing(edgeSpacing+10.0);
            nodePlacer.setRankSpacing(rankSpacing+14.6);
        } else {
            setY(220.0);
            setX(0.0);
            // A new walk-based assigner is built on each run, and endNodes must be non-null
            // because that assigner reads its size.
            rankAssigner = new PredefinedNodesDFSRankAssigner(endNodes);
            setRankAssigner(rankAssigner);
            nodePlacer.setNodeSpacing(nodeSpacing+40.0);
            nodePlacer.setEdgeSpacing(edgeSpacing+40.0);
            nodePlacer.setRankSpacing(rankSpacing+45.0);
        }

        nodePlacer.setLayout(this);
        nodePlacer.setVariableRankSpacing(false);
        setNodePlacer(nodePlacer);

        // Clears the old members, so each run gathers the graph's current components again.
        removeAll();

        setRankAssigner(rankAssigner);
        setLineThickness(1);

        int componentCount = graph.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            LxComponent child = graph.getComponent(i);
            // The layout can itself be a component of the graph, so it skips adding itself.
            if (child != this) {
                this.add(child);
            }
        }

        setNodeSizer(nodeSizer);

        int ret = super.run();
        setRankAssigner(rankAssigner);
        return ret;
    }

    /**
     * Ranks a component by the Integer in its user data; anything else, including null, goes to
     * rank 0.
     */
    class PredefinedRankAssigner extends LxPredefinedRankAssigner {

        public PredefinedRankAssigner() {
        }

        public int getRankIndex(LxComponent component) {
            int ret = 0;
            Integer rank = null;
            Object userData = component.getUserData();
            if (userData instanceof Integer) {
                rank = (Integer)component.getUserData();
                ret = rank.intValue();
            }
            return  ret;
        }
    }
}
