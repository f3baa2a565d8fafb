package no.dravivio.client.graphics.strokes;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

/**
 * Electrical connection stroker.
 *
 */
public class ElectricalStroke implements Stroke {

	/**
	 * Diameter of the marker ellipse, in user-space units.
	 */
	private static final int SIZE = 10;

	private BasicStroke basicStroke;

	/**
	 * Creates a BasicStroke with the specified attributes.
	 *
	 * @param width the width of this basic stroke
	 */
	public ElectricalStroke(float width) {
		basicStroke = new BasicStroke(width);
	}

	public Shape createStrokedShape(Shape shape) {
		GeneralPath strokedShape = new GeneralPath();
		PathIterator pi = shape.getPathIterator(null);
		AffineTransform t = new AffineTransform();

		float [] seg = new float[6];
		float x=0,y=0;
		int segs = 0;
		int i = 0;

		// Find the half of the segments
		while (!pi.isDone()) {
			segs++;
			pi.next();
		}
		pi = shape.getPathIterator(null);
		// Integer division: with 5 segments, segs becomes 2, the third segment, counting the
		// initial move.
		segs/=2;	// A bit dirty

		// i counts every segment, moves included, so the marker lands on a line only when index
		// segs is a LINETO.
		while (!pi.isDone()) {
			switch (pi.currentSegment(seg)) {
				case PathIterator.SEG_MOVETO:
					x = seg[0];
					y = seg[1];
					break;
				case PathIterator.SEG_LINETO:
					// Calculate angle and length
					double cx = seg[0]-x;
					double cy = seg[1]-y;
					strokedShape.append(t.createTransformedShape(new Line2D.Float(x, y, seg[0], seg[1])), false);
					// Add a transformed ellipse in the middle of only one of the segments
					if (i == segs) {
						// atan2 takes (cx, cy) here, so pi/2 minus it gives the line's direction
						// from the x axis.
						double angle = Math.PI/2-Math.atan2(cx, cy);
						// The ellipse is placed at the middle of the line
						double xx = x+cx/2;
						double yy = y+cy/2;
						t.translate(xx, yy);
						t.rotate(angle);
						// The vertical offset flips with the angle so the ellipse sits on a fixed
						// side of the line after rotation.
						strokedShape.append(t.createTransformedShape(new Ellipse2D.Double(-(SIZE/2), (angle<Math.PI/2)?-SIZE:0, SIZE, SIZE)), false);	// Offset 0 depending on rotation so that we have correct look.
						// Undoing rotate and translate in reverse order puts t back to identity
						// for later segments.
						t.rotate(-angle);
						t.translate(-xx, -yy);
					}
					x = seg[0];
					y = seg[1];
					break;
				default:
					break;
			}

			i++;
			pi.next();
		}

		// The built outline is stroked once more with the given width to give the final shape.
		return basicStroke.createStrokedShape(strokedShape);
	}
}
