package no.dravivio.client.graphics.strokes;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Radio connection stroker: a sine wave along the path.
 */
public class WaveStroke implements Stroke {

	/**
	 * Distance along the line between two points of the wave, in user-space units.
	 */
	private static final float STEP = 1;

	private BasicStroke basicStroke;
	private float wavelength;
	private float amplitude;

	/**
	 * @param width the width of the wave line
	 * @param wavelength the length of one period of the wave
	 * @param amplitude the distance from the path to the top of the wave
	 */
	public WaveStroke(float width, float wavelength, float amplitude) {
		basicStroke = new BasicStroke(width);
		this.wavelength = wavelength;
		this.amplitude = amplitude;
	}

	public Shape createStrokedShape(Shape shape) {
		GeneralPath wave = new GeneralPath();
		// A flatness of 1 turns curves into line segments, so only moves and lines are handled; a
		// close segment draws nothing.
		PathIterator pi = shape.getPathIterator(null, 1);

		float [] seg = new float[6];
		float x=0,y=0;
		// The phase runs on over all segments, so the wave has no break at the corners.
		float phase = 0;

		while (!pi.isDone()) {
			switch (pi.currentSegment(seg)) {
				case PathIterator.SEG_MOVETO:
					x = seg[0];
					y = seg[1];
					wave.moveTo(x, y);
					// Each subpath starts its wave at phase 0, so it starts on the path itself.
					phase = 0;
					break;
				case PathIterator.SEG_LINETO:
					float dx = seg[0]-x;
					float dy = seg[1]-y;
					float len = (float)Math.sqrt(dx*dx+dy*dy);
					// Zero-length segments are skipped, which also avoids dividing by zero.
					if (len > 0) {
						// Unit vectors along and across the segment
						float ux = dx/len, uy = dy/len;
						// Points every STEP units; a segment of length 10.5 gets points at 1 to
						// 10, and the rest waits for the next segment.
						for (float d = STEP; d <= len; d += STEP) {
							float offset = amplitude * (float)Math.sin(2*Math.PI*(phase+d)/wavelength);
							// (-uy, ux) is the normal, so the offset moves the point across the
							// line.
							wave.lineTo(x+ux*d-uy*offset, y+uy*d+ux*offset);
						}
						// The phase is the distance travelled along the subpath.
						phase += len;
					}
					x = seg[0];
					y = seg[1];
					break;
				default:
					break;
			}
			pi.next();
		}

		return basicStroke.createStrokedShape(wave);
	}
}
