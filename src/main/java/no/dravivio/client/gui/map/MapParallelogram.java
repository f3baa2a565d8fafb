/*
 * Map parallelogram shape on the JLoox parallelogram base, with a foreground paint that can be
 * swapped in and later undone. setForeground saves the paint that was in place before its first
 * call, and restoreForeground puts that paint back.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractParallelogram;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxContainer;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public class MapParallelogram extends LxAbstractParallelogram implements IMapPrimitive {

    private Paint org;
    
    public MapParallelogram() {
        super();
    }

	public MapParallelogram(LxContainer parent) {
        super(parent);
    }

	public MapParallelogram(Rectangle2D rect) {
        super(rect);
    }

	/**
	 * Builds the three points a parallelogram needs from the rectangle: top-left, top-right and
	 * bottom-right. For x 10, y 20, width 30, height 40 this gives (10,20), (40,20), (40,60). A
	 * null rectangle keeps the default points.
	 */
	public MapParallelogram(LxContainer parent, Rectangle2D rect) {
        super(parent);
        if (rect != null) {
			double[] points = { rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()};

			setPoints(points);
        }
        setAngleLocked(true);
    }
    
    public MapParallelogram(double[] point) {
        super(null, point);
    }

	public MapParallelogram(LxContainer parent, double[] point) {
        super(parent, point);
    }

    public static void createInteractively(LxAbstractView view) {
        LxAbstractParallelogram.createInteractively(MapParallelogram.class, view);
    }
    
    public static void createInteractivelyAsRectangle(LxAbstractView view) {
        LxAbstractParallelogram.createInteractivelyAsRectangle(MapParallelogram.class, view);
    }

    public void restoreForeground() {
        setPaint(org);
    }

    public void setForeground(Paint p) {
        // Only the first call records the original paint, so repeated highlights never overwrite
        // it. org is not cleared on restore, so it keeps that first paint.
        if (org == null) {
            org = getPaint();
        }
        setPaint(p);
    }
}
