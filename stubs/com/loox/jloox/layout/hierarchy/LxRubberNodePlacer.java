// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout.hierarchy;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.util.List;

import com.loox.jloox.LxComponent;
import com.loox.jloox.layout.LxHierarchyLayout;

/**
 * Places ranked nodes: ranks one after another in the layout's direction, rankSpacing apart
 * (the widest node of all ranks, or of each rank with variable rank spacing, giving the rank's
 * depth), the nodes of a rank side by side, nodeSpacing apart.
 */
public class LxRubberNodePlacer {

    private double nodeSpacing = 10, edgeSpacing = 10, rankSpacing = 10;
    private boolean variableRankSpacing = true;
    private LxHierarchyLayout layout;

    public void setNodeSpacing(double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }

    /** Room kept between links, added to the node spacing of nodes with links. */
    public void setEdgeSpacing(double edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    public void setRankSpacing(double rankSpacing) {
        this.rankSpacing = rankSpacing;
    }

    public void setVariableRankSpacing(boolean on) {
        variableRankSpacing = on;
    }

    public void setLayout(LxHierarchyLayout layout) {
        this.layout = layout;
    }

    /** Places the nodes from the layout's top-left corner, in its direction, sized by its node sizer. */
    public void place(Ranking ranking) {
        LxNodeSizer sizer = layout.getNodeSizer();
        boolean leftToRight = layout.getDirection() == LxHierarchyLayout.Direction.LEFT_TO_RIGHT;
        double x0 = layout.getX(), y0 = layout.getY();
        double maxDepth = 0;
        for (int r = 0; r < ranking.getRankCount(); r++)
            maxDepth = Math.max(maxDepth, depth(ranking.getRank(r), sizer, leftToRight));
        double rankPos = 0;
        for (int r = 0; r < ranking.getRankCount(); r++) {
            List<Network.Node> rank = ranking.getRank(r);
            double along = 0;
            for (Network.Node n : rank) {
                LxComponent c = n.getComponent();
                Dimension2D s = size(c, sizer);
                if (leftToRight)
                    c.setLocation(x0 + rankPos, y0 + along);
                else
                    c.setLocation(x0 + along, y0 + rankPos);
                along += (leftToRight ? s.getHeight() : s.getWidth()) + nodeSpacing
                        + (n.getInputDegree() + n.getOutputDegree() > 0 ? edgeSpacing : 0);
            }
            rankPos += (variableRankSpacing ? depth(rank, sizer, leftToRight) : maxDepth) + rankSpacing;
        }
    }

    private static double depth(List<Network.Node> rank, LxNodeSizer sizer, boolean leftToRight) {
        double d = 0;
        for (Network.Node n : rank) {
            Dimension2D s = size(n.getComponent(), sizer);
            d = Math.max(d, leftToRight ? s.getWidth() : s.getHeight());
        }
        return d;
    }

    private static Dimension2D size(LxComponent c, LxNodeSizer sizer) {
        return sizer == null ? c.getSize(new Dimension()) : sizer.getSize(c, new Dimension());
    }
}
