/*
 * Open polyline that reuses MapPolygon but disables fill and closing. It highlights through the
 * line color instead of the paint.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxContainer;

import java.awt.Color;
import java.awt.Paint;

public class MapPolyline extends MapPolygon {

    public MapPolyline() {
        this(null);
    }

	public MapPolyline(LxContainer parent) {
        super(parent);
        // Goes through super because the overrides below ignore every call. That is how the
        // constructor clears the fill and opens the path.
        super.setPaint(null);
        super.setClosed(false);
    }

    public void setClosed(boolean closed) {
    	// This component may not be closed
    }
    
    public void setPaint(Paint paint) {
    	// This component may not be painted
    }

    public void restoreForeground() {
        setLineColor((Color) org);
    }

    /**
     * p must be a Color, or the cast throws. The restore reverses this by casting org back to
     * Color.
     */
    public void setForeground(Paint p) {
        org = getLineColor();
        super.setLineColor((Color) p);
    }
	
    public static void createInteractively(LxAbstractView view) {
        // Calls the inherited two-argument static creation method with this class, so interactive
        // creation produces polylines.
        MapPolygon.createInteractively(MapPolyline.class, view);
    }
}
