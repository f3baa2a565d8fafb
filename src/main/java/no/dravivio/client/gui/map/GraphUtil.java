package no.dravivio.client.gui.map;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Dimension2D;

/**
 * Paint helpers for map elements.
 */
public class GraphUtil {

    /** Gradient presets: the direction of the gradient over the element. */
    public static final int GRADIENT_HORIZONTAL = 0;
    public static final int GRADIENT_VERTICAL = 1;
    public static final int GRADIENT_DIAGONAL_DOWN = 2;
    public static final int GRADIENT_DIAGONAL_UP = 3;

    /**
     * A gradient from c1 to c2 over an element of the given size, in the element's own
     * coordinates.
     */
    public static Paint getGradientPaint(int preset, Dimension2D size, Color c1, Color c2, boolean cyclic) {
        // The points are in the element's own coordinates, so the paint must be rebuilt after the
        // element is resized.
        float w = (float) size.getWidth();
        float h = (float) size.getHeight();
        switch (preset) {
            case GRADIENT_VERTICAL:
                return new GradientPaint(0, 0, c1, 0, h, c2, cyclic);
            case GRADIENT_DIAGONAL_DOWN:
                return new GradientPaint(0, 0, c1, w, h, c2, cyclic);
            case GRADIENT_DIAGONAL_UP:
                // Starts at the bottom, so c1 lies at the lower left and c2 at the upper right.
                return new GradientPaint(0, h, c1, w, 0, c2, cyclic);
            case GRADIENT_HORIZONTAL:
            // An unknown preset falls back to a horizontal gradient.
            default:
                return new GradientPaint(0, 0, c1, w, 0, c2, cyclic);
        }
    }
}
