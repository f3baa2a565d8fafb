/*
 * Provides a map line that can be drawn interactively and whose color can be swapped for a
 * highlight color through setForeground and put back with restoreForeground.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractLine;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxContainer;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Point2D;

public class MapLine extends LxAbstractLine implements IMapPrimitive
{
	/**
	 * Line color saved by the first setForeground call. Later calls do not overwrite it, so
	 * restoreForeground always goes back to the color from before the first change.
	 */
	private Color org;

	public MapLine()
	{
	}

	public MapLine( LxContainer container)
	{
		super( container);
	}

	public MapLine( Point2D start, Point2D end)
	{
		super( start, end);
	}

	public MapLine( double x1, double y1, double x2, double y2)
	{
		super( x1, y1, x2, y2);
	}

	public MapLine( LxContainer container, Point2D start, Point2D end)
	{
		super( container, start, end);
	}

	public MapLine( LxContainer container, double x1, double y1, double x2, double y2)
	{
		super( container, x1, y1, x2, y2);
	}

	public static void createInteractively( LxAbstractView view)
	{
		LxAbstractLine.createInteractively( MapLine.class, view);
	}

	public void restoreForeground()
	{
		// If setForeground was never called, org is null and null is passed on as the line color.
		setLineColor(org);
	}

	public void setForeground(Paint paint)
	{
		if ( org == null )
		{
			org = getLineColor();
		}

		// The paint must be a Color, or the cast fails.
		setLineColor((Color)paint);
	}
}
