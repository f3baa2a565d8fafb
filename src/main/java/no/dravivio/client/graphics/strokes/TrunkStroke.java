package no.dravivio.client.graphics.strokes;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

/**
 * Trunc connection stroker.
 * <p/>
 * TODO: Make a connection fan up as well when we are connecting to only one trunk...
 * or just replace the stroke as soon as a second trunk connects to a line.
 */
public class TrunkStroke implements Stroke {

	/**
	 * Length along the line taken by each fan at the ends.
	 */
	private static final int FAN_WIDTH = 15;

	private BasicStroke basicStroke;
	private double spread;

	/**
	 * Creates a BasicStroke with the specified attributes.
	 *
	 * @param width the width of this basic stroke
	 */
	public TrunkStroke(float width) {
		basicStroke = new BasicStroke(width);
		// Half the gap between the two parallel lines grows with the stroke width; width 2 gives
		// 5.
		spread = 3+width;
	}

	public Shape createStrokedShape(Shape shape) {
		GeneralPath strokedShape = new GeneralPath();
		PathIterator pi = shape.getPathIterator(null);
		AffineTransform t = new AffineTransform();

		float [] seg = new float[6];
		float x=0,y=0;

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
					double angle = Math.PI/2-Math.atan2(cx, cy);

					// Place line between the endpoints
					strokedShape.append(t.createTransformedShape(new Line2D.Double(x, y, seg[0], seg[1])), false);

						// Translate to the segment midpoint and rotate, so the parallel and fan
						// lines are placed about the segment.
						t.translate(x+cx/2, y+cy/2);
						t.rotate(angle);
						// Half the length, minus the fan and a 1-unit gap; length 100 gives
						// 50-15-1 = 34.
						double len = (Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2))/2)-FAN_WIDTH-1;
						// Offset lines by base size
						strokedShape.append(t.createTransformedShape(new Line2D.Double(-len, -spread, len, -spread)), false);
						strokedShape.append(t.createTransformedShape(new Line2D.Double(-len, spread, len, spread)), false);

						// Append lines to fan
						strokedShape.append(t.createTransformedShape(new Line2D.Double(len+1, -(spread), len+FAN_WIDTH, 0)), false);
						strokedShape.append(t.createTransformedShape(new Line2D.Double(len+1, spread, len+FAN_WIDTH, 0)), false);

						// len now reaches the far end of the fan, so the left-hand fan mirrors the
						// right-hand one.
						len += FAN_WIDTH;
						strokedShape.append(t.createTransformedShape(new Line2D.Double(-len, 0, -len+FAN_WIDTH-1, -spread)), false);
						strokedShape.append(t.createTransformedShape(new Line2D.Double(-len, 0, -len+FAN_WIDTH-1, spread)), false);

						// Undoing the rotation and translation returns t to identity before the next segment.
						t.rotate(-angle);
						t.translate(-(x+cx/2), -(y+cy/2));

					x = seg[0];
					y = seg[1];
					break;
				default:
					break;
			}

			pi.next();
		}

		return basicStroke.createStrokedShape(strokedShape);
	}
}
