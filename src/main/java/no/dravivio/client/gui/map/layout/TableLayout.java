/*
 * Table layout over every non-link component of a view's graph, with order 0 and method 2 set at
 * construction. Each run resizes the layout to the visible area in graph units and refills its
 * members.
 */
package no.dravivio.client.gui.map.layout;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxComponent;
import com.loox.jloox.layout.LxTableLayout;

public class TableLayout extends LxTableLayout {

    LxAbstractView view = null;

    public TableLayout(LxAbstractView view) {
        this.view = view;
        setOrder(0);
        setMethod(2);
    }


    /**
     * Synchronized so that concurrent runs on one instance do not interleave their removeAll and
     * add steps.
     */
    public synchronized int run() {
        // Dividing by the zoom factor turns screen size into graph units.
        double width = view.getVisibleRect().getWidth()/view.getZoomFactor();
        double height = view.getVisibleRect().getHeight()/view.getZoomFactor();
        setWidth(width);
        setHeight(height);
        removeAll();
        LxAbstractGraph graph = view.getGraph();
        int num = graph.getComponentCount();
        for (int i = 0; i < num; i++) {
            LxComponent comp = graph.getComponent(i);
            if (!(comp instanceof LxAbstractLink))
                add(comp);
        }
        return super.run();
    }
}
