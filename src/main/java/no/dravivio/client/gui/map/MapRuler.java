/*
 * Ruler beside a map view that follows the view's zoom and lets the user drag it to resize the
 * map. A listener on the view's "zoom" property keeps the ruler's zoom in step. handleUserResize
 * turns a dragged pixel size into map units.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;

import no.dravivio.client.gui.Ruler;

public class MapRuler extends Ruler {

    public MapRuler(LxAbstractView parent, int type, int size) {
        super(parent, type, size);
        // The zoom listener stays on the parent view for the lifetime of the view.
        parent.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("zoom")) {
                    setZoomFactor(parent.getZoomFactor());
                }
            }
        });
    }

    /**
     * Replaces one dimension of the view's pixel size with the dragged size, clamped at 0, then
     * divides both dimensions by the zoom. For example, horizontal, size 400, view height 300,
     * zoom 2 gives a map size of 200 by 150.
     */
    public void handleUserResize(int size) {
        LxAbstractView view = (LxAbstractView) comp;
        int x = view.getWidth();
        int y = view.getHeight();

        double z = getZoomFactor();

        if (type == SwingConstants.HORIZONTAL) {
            x = Math.max(0, size);
        }
        else {
            y = Math.max(0, size);
        }

        AxxMap map = (AxxMap) view.getGraph();
        map.setSize(x / z, y / z);
    }
}
