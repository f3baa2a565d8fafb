/*
 * Provides a link between two handles whose drawing depends on a type code. Optical and trunk
 * links use the plain line stroke at a fixed thickness. Electrical and radio links build a custom
 * stroke from the current thickness. setType and setLineThickness call into each other, so a
 * thickness change rebuilds the custom stroke. Hit testing and stroked bounds are extended so the
 * wide, patterned strokes can be picked and repainted.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractLink;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxHandle;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import no.dravivio.client.graphics.strokes.ElectricalStroke;
import no.dravivio.client.graphics.strokes.WaveStroke;

public class MapLink extends LxAbstractLink
{
	/**
	 * No constant has the value 3; setType styles any value other than 1, 2 or 4 as optical, but
	 * still stores it.
	 */
	public final static int OPTICAL = 0;
	public final static int ELECTRICAL = 1;
	public final static int RADIO = 2;
	public final static int TRUNK = 4;

	private final static float LEN = 5;		// Length of a periodic wave
	private final static float AMP = 5;		// Amplitude of the wave
	/**
	 * Added on every side, so the bounds grow by 20 in both width and height.
	 */
	private final static int SIZE = 10;		// Extra margin around the link bounds

	private Stroke stroke = null;
	private int type = 0;

	/**
	 * Create a new map link.
	 */
	public MapLink()
	{
		this( null, null);
	}

	/**
	 * Create a new map link.
	 */
	public MapLink( LxHandle start, LxHandle end)
	{
		super( start, end);

		// The default thickness is only taken when the link already belongs to a graph; the
		// no-argument constructor passes null handles.
		if ( getGraph() != null )
			setLineThickness(getGraph().getDefaultLineThickness());
		setDefaultDoubleClickBehavior(false);
	}

	public static void createInteractively( LxAbstractView view)
	{
		LxAbstractLink.createInteractively( MapLink.class, view, OPTICAL);
	}

	public static void createInteractively( LxAbstractView view, int type)
	{
		LxAbstractLink.createInteractively( MapLink.class, view, type);
	}

	/**
	 * Rebuilds the stroke of radio and electrical links for the new thickness.
	 */
	public void setLineThickness( float lineThickness)
	{
		super.setLineThickness( lineThickness);

		// This cannot loop: setType only calls setLineThickness for trunk and optical links, and
		// for those this test is false.
		if ( type == RADIO || type == ELECTRICAL )
			setType(type);
	}

	/**
	 * Set the link type.
	 */
	public void setType(int type)
	{
		this.type = type;
		// Reset first, so optical links end with offset 0 while every other case sets its own
		// offset.
		setLabelOffsetY(0);

		float th = getLineThickness();
		switch(type)
		{
			case ELECTRICAL:
				stroke = new ElectricalStroke(th);
				setLabelOffsetY(-16);
				break;
			case RADIO:
				stroke = new WaveStroke( th, LEN, AMP);
				setLabelOffsetY(-9.5);
				break;
			case TRUNK:
				stroke = null;
				setLineDashes(0);
				setLabelOffsetY(-19);
				// this.type is already TRUNK here, so the call back into setLineThickness does not
				// re-enter setType.
				setLineThickness(6);
				break;
			case OPTICAL:
			default:
				setLineDashes(0);
				// Optical and unknown types get dashes off, thickness 2 and the plain stroke.
				setLineThickness(2);
				stroke = null;
				break;
		}
	}

	public int getType()
	{
		return type;
	}

	public Stroke getLineStroke()
	{
		return stroke != null ? stroke : super.getLineStroke();
	}

	public boolean intersects( double x, double y, double width, double height, LxAbstractView view)
	{
		// With a custom stroke, each shape is stroked with it and tested on its own. Ghost links
		// are never hit in that case.
		if ( stroke == null )
			return super.intersects( x, y, width, height, view);
		else if ( isGhost() )
			return false;
		else
		{
			// The test rectangle is shifted by minus the link center before it is compared with
			// the stroked shapes.
			x -= getCenterX();
			y -= getCenterY();

			Shape[] shape = getShape();
			for(int i = 0; i < shape.length; i++)
			{
				Shape s = stroke.createStrokedShape(shape[i]);
				if ( s.intersects(x, y, width, height) )
					return true;
			}
			return false;
		}
	}

	public Rectangle2D getStrokedBounds2D( Rectangle2D rect)
	{
		Rectangle2D r = super.getStrokedBounds2D(rect);

		// Example: stroked bounds (100, 50, 30, 20) become (90, 40, 50, 40).
		r.setRect(r.getX() - SIZE, r.getY() - SIZE, r.getWidth() + SIZE*2, r.getHeight() + SIZE*2);

		return r;
	}
}
