/*
 * Spring layout over every non-link component of a view's graph, sized to the visible area in
 * graph units. Each run rebuilds its members from the current graph.
 */
package no.dravivio.client.gui.map.layout;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxComponent;
import com.loox.jloox.layout.LxSpringLayout;

public class SpringLayout extends LxSpringLayout {

    LxAbstractView view = null;

    public SpringLayout(LxAbstractView view) {
        this.view = view;
        setAutoEdgeLength(true);
        setUseObjectsSizes(true);
        setAutomaticSingleSpacing(true);
    }

    public int run() {

        // Dividing by the zoom factor turns screen size into graph units; for example, an
        // 800-pixel view at zoom 2 gives a width of 400.
        double width = view.getVisibleRect().getWidth()/view.getZoomFactor();
        double height = view.getVisibleRect().getHeight()/view.getZoomFactor();

        double e = 0.0d;
        setWidth(width);
        setHeight(height);
        removeAll();
        LxAbstractGraph graph = view.getGraph();
        int num = graph.getComponentCount();
        for (int i = 0; i < num; i++) {
            LxComponent comp = graph.getComponent(i);
            if (!(comp instanceof LxAbstractLink)) {
                add(comp);
                e++;
            }
        }
        // Epsilon is set to the number of nodes added, so 12 nodes give 12.0.
        setEpsilon(e);
        return super.run();
    }
}
