/*
 * Rectangle map primitive with rounded corners and an optional gradient fill that follows the
 * shape's size. The constructor copies the corner radius from the owning map's style.
 * setGradientPaint records the gradient parameters so setBounds and setSize can rebuild the paint
 * after a resize. setForeground and restoreForeground swap the paint temporarily.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractRectangle;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxContainer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public class MapRectangle extends LxAbstractRectangle implements Serializable, IGradientFill, IMapPrimitive {

    /**
     * Once true, this stays true; the flag only decides whether resizes try to rebuild the
     * gradient.
     */
    private boolean gradientPaint = false;
	/**
	 * Preset, the two colors and the cyclic flag are kept only so the gradient can be rebuilt for
	 * a new size.
	 */
	private int preset;
	private Color color1;
	private Color color2;
	private boolean cyclic;
	private double cornerStyle = 0;
	private Paint org;
	
    public MapRectangle() {
        this(null, null);
    }

	public MapRectangle(LxContainer parent) {
        this(parent, null);
    }

	public MapRectangle(Rectangle2D rect) {
        this(null, rect);
    }

	public MapRectangle(LxContainer parent, Rectangle2D rect) {
        super(parent, rect);
        // Only a rectangle inside an AxxMap takes the map's corner style. Otherwise it keeps
        // square corners.
        if(getGraph() instanceof AxxMap) {
        		setCornerStyle(((AxxMap)getGraph()).getStyle().getCornerStyle());
        }
    }
	
	/**
	 * Uses one value for both arc width and arc height, and turns rounding on for any nonzero
	 * value. For example, 8 gives 8-by-8 rounded corners, and 0 gives square corners.
	 */
	public void setCornerStyle(double newStyle) {
		setArcWidth(newStyle);
		setArcHeight(newStyle);
		setRounded(newStyle != 0 ? true : false);
		cornerStyle = newStyle;
	}
	
	public double getCornerStyle() {
		return cornerStyle;
	}

	public void setGradientPaint(int preset, Color c1, Color c2, boolean cyclic) {
		gradientPaint = true;
		this.preset = preset;
		color1 = c1;
		color2 = c2;
		this.cyclic = cyclic;
		// The gradient is computed for the current size, so it goes stale when the shape is
		// resized.
		setPaint(GraphUtil.getGradientPaint(preset, getSize(), c1, c2, cyclic));
	}
	
	private void refreshGradientPaint() {
		// Rebuilds only while the current paint is still a GradientPaint. If a plain color was set
		// later, that color stays even though gradientPaint is still true.
		if(getPaint() instanceof GradientPaint) {
			setGradientPaint(preset, color1, color2, cyclic);
		}
	}
	
	public void setBounds(double x, double y, double width, double height) {
		super.setBounds(x, y, width, height);
		if (gradientPaint)
			refreshGradientPaint();
	}
	
	public void setSize(double width, double height) {
		super.setSize(width, height);
		if (gradientPaint)
			refreshGradientPaint();
	}
	
	public Color getColor1() {
		return color1;
	}
	
	public Color getColor2() {
		return color2;
	}
	
	public int getGradientPreset() {
		return preset;
	}
	
	public boolean getCyclic() {
		return cyclic;
	}
	
    public static void createInteractively(LxAbstractView view) {
        LxAbstractRectangle.createInteractively(MapRectangle.class, view);
    }

    public void restoreForeground() {
        setPaint(org);
    }

    /**
     * Keeps only the paint from before the first call, so restoreForeground always returns to it.
     */
    public void setForeground(Paint p) {
        if (org == null) {
            org = getPaint();
        }
        setPaint(p);
    }
}
