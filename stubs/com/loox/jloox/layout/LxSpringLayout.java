// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout;

import java.util.List;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxLayoutManager;

/**
 * Places components as if linked ones were joined by springs and all pushed each other apart,
 * moving them until no move is larger than epsilon (or 200 rounds). The spring length is the
 * size of the components when they are used, else 100; with auto edge length it grows with the
 * room per component.
 */
public class LxSpringLayout extends LxLayoutManager {

    private double epsilon = 1;
    private boolean autoEdgeLength;
    private boolean useObjectsSizes;
    private boolean automaticSingleSpacing;

    public void setEpsilon(double epsilon) {
        this.epsilon = epsilon;
    }

    public void setAutoEdgeLength(boolean on) {
        autoEdgeLength = on;
    }

    public void setUseObjectsSizes(boolean on) {
        useObjectsSizes = on;
    }

    /** Components without links are put in a row below the others. */
    public void setAutomaticSingleSpacing(boolean on) {
        automaticSingleSpacing = on;
    }

    public int run() {
        List<LxComponent> comps = components;
        int n = comps.size();
        if (n == 0)
            return 0;
        double[] px = new double[n], py = new double[n];
        boolean[] linked = new boolean[n];
        LxAbstractGraph graph = comps.get(0).getGraph();
        boolean[][] link = new boolean[n][n];
        for (int i = 0; i < n; i++) {
            px[i] = comps.get(i).getCenterX();
            py[i] = comps.get(i).getCenterY();
            if (graph == null)
                continue;
            for (LxAbstractLink l : graph.getLinks(comps.get(i))) {
                for (int j = 0; j < n; j++) {
                    if (j != i && (l.getHandle1().getComponent() == comps.get(j) || l.getHandle2().getComponent() == comps.get(j))) {
                        link[i][j] = link[j][i] = true;
                        linked[i] = linked[j] = true;
                    }
                }
            }
        }
        double length = autoEdgeLength && getWidth() > 0 ? Math.sqrt(getWidth() * getHeight() / n) : 100;
        for (int round = 0; round < 200; round++) {
            double largest = 0;
            for (int i = 0; i < n; i++) {
                if (automaticSingleSpacing && !linked[i])
                    continue;
                double fx = 0, fy = 0;
                for (int j = 0; j < n; j++) {
                    if (i == j || (automaticSingleSpacing && !linked[j]))
                        continue;
                    double dx = px[i] - px[j], dy = py[i] - py[j];
                    double d = Math.max(Math.hypot(dx, dy), 0.01);
                    double want = length + (useObjectsSizes ? (size(comps.get(i)) + size(comps.get(j))) / 2 : 0);
                    double f = want * want / d - (link[i][j] ? d * d / want : 0);
                    fx += dx / d * f;
                    fy += dy / d * f;
                }
                double move = Math.hypot(fx, fy);
                double step = Math.min(move, length / 4) / Math.max(move, 0.01);
                px[i] += fx * step;
                py[i] += fy * step;
                largest = Math.max(largest, move * step);
            }
            if (largest < epsilon)
                break;
        }
        double singleX = 0, singleY = 0;
        for (int i = 0; i < n; i++) {
            if (!automaticSingleSpacing || linked[i])
                singleY = Math.max(singleY, py[i] + comps.get(i).getHeight() / 2 + 40);
        }
        for (int i = 0; i < n; i++) {
            LxComponent c = comps.get(i);
            if (automaticSingleSpacing && !linked[i]) {
                c.setLocation(singleX, singleY);
                singleX += c.getWidth() + 20;
            } else {
                c.setLocation(px[i] - c.getWidth() / 2, py[i] - c.getHeight() / 2);
            }
        }
        fit();
        return n;
    }

    private static double size(LxComponent c) {
        return Math.max(c.getWidth(), c.getHeight());
    }
}
