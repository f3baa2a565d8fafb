// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox.layout;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxLayoutManager;

/**
 * The links between the same two components, drawn side by side spacing apart, bending away
 * offset from their ends. A bundle is an invisible component of the graph.
 */
public class LxLinkBundle extends LxLayoutManager {

    private double spacing = 10;
    private double offset = 10;

    public LxLinkBundle() {
        setGhost(true);
    }

    /**
     * The bundle of the link, made (and added to the link's graph) when another link joins the
     * same components; null when the link is the only one.
     */
    public static LxLinkBundle createIfNecessary(LxAbstractLink link) {
        LxLinkBundle bundle = getLayoutFromLink(link);
        if (bundle != null)
            return bundle;
        LxAbstractGraph graph = link.getGraph();
        if (graph == null || link.getHandle1() == null)
            return null;
        for (LxAbstractLink other : graph.getLinks(link.getHandle1().getComponent())) {
            if (other != link && joinsSame(other, link)) {
                bundle = getLayoutFromLink(other);
                if (bundle == null) {
                    bundle = new LxLinkBundle();
                    bundle.add(other);
                    graph.add(bundle);
                }
                bundle.add(link);
                return bundle;
            }
        }
        return null;
    }

    private static boolean joinsSame(LxAbstractLink a, LxAbstractLink b) {
        LxComponent a1 = a.getHandle1().getComponent(), a2 = a.getHandle2().getComponent();
        LxComponent b1 = b.getHandle1().getComponent(), b2 = b.getHandle2().getComponent();
        return (a1 == b1 && a2 == b2) || (a1 == b2 && a2 == b1);
    }

    /** The bundle on the link's graph holding the link, or null. */
    public static LxLinkBundle getLayoutFromLink(LxAbstractLink link) {
        LxAbstractGraph graph = link.getGraph();
        if (graph == null)
            return null;
        for (LxComponent c : graph.getComponents()) {
            if (c instanceof LxLinkBundle && ((LxLinkBundle) c).components.contains(link))
                return (LxLinkBundle) c;
        }
        return null;
    }

    public void remove(LxAbstractLink link) {
        components.remove(link);
        link.setBundleShift(0, 0);
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public int run() {
        int n = components.size();
        for (int i = 0; i < n; i++)
            ((LxAbstractLink) components.get(i)).setBundleShift((i - (n - 1) / 2.0) * spacing, offset);
        fireVisualChanged();
        return n;
    }
}
