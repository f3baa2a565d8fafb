/*
 * One-shot creation listener that turns a freshly drawn element into a circular layout over the
 * components captured when it was built. The element itself is discarded, and only its rectangle
 * is kept.
 */
package no.dravivio.client.gui.map.layout;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxComponent;
import com.loox.jloox.LxCreationEvent;
import com.loox.jloox.LxCreationListener;
import com.loox.jloox.LxElement;

import java.awt.Rectangle;

/**
 * On element created listener
 *
 */
class LayoutListener implements LxCreationListener {

    LxComponent[] objects = null;

    public LayoutListener(LxComponent[] objects) {
        super();
        this.objects = objects;
    }

    public void elementCreated(LxCreationEvent e) {
        LxElement element = e.getElement();
        if (element != null) {
            LxAbstractGraph graph = element.getGraph();
            Rectangle rect = element.getBounds();
            // The element is removed before the size test, so even a drag that is too small leaves
            // nothing on the graph.
            graph.remove(element);
            // A drag of 2 pixels or less in either direction makes no layout; for example, a 2x50
            // rectangle is ignored.
            if (rect.width > 2 && rect.height > 2) {
                graph.startUndoEdit("circular layout");
                CircularLayout layout = new CircularLayout(graph);
                layout.setOrder(1);
                layout.setBounds(rect.x, rect.y, rect.width, rect.height);
                for (int i = 0; i < objects.length; i++) {
                    // Links are left out so that only nodes are placed on the circle.
                    if (!(objects[i] instanceof LxAbstractLink)) {
                        layout.add(objects[i]);
                    }
                }
                layout.setName("Circular layout");
                layout.setPaint(null);
                layout.run();
                graph.finishUndoEdit();
            }
            // Deregistering here gives one layout per createInteractively call. It happens even
            // when the drag was too small, but not when the event carries no element.
            e.getView().removeInteractiveCreationListener(this);
        }
    }

}
