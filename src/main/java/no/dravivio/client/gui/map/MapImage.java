/*
 * Provides a map image element whose interactive creation is indirect: the view draws a plain
 * rectangle, and a creation listener swaps it for a MapImage at the same place and opens an
 * ImageProperties dialog on it. One static listener and one static flag serve all views, so
 * createInteractively and stopInteractiveCreation are meant to be used as a pair. Every
 * constructor ends with init. When a color is set, paintElement fills a background before the
 * image is drawn.
 */
package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractImage;
import com.loox.jloox.LxAbstractView;
import com.loox.jloox.LxContainer;
import com.loox.jloox.LxCreationEvent;
import com.loox.jloox.LxCreationListener;
import com.loox.jloox.LxElement;
import com.loox.jloox.LxRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import no.dravivio.client.gui.DesktopWindow;

public class MapImage extends LxAbstractImage
{
	/**
	 * When non-null, paintElement fills the image area with this color underneath the image.
	 */
	private Color color = null;

	/**
	 * A single flag for every view: set by createInteractively so the listener is added only once,
	 * and cleared by stopInteractiveCreation.
	 */
	private static boolean hasListener = false;

	private static LxCreationListener creationListener = new LxCreationListener()
	{
		public void elementCreated(LxCreationEvent e)
		{
			LxElement element = e.getElement();
			if ( element != null )
			{
				// The cast assumes interactive creation always happens in a MapView.
				MapView view = (MapView)e.getView();
				LxAbstractGraph graph = view.getGraph();

				Rectangle bounds = element.getBounds();
				MapImage image = new MapImage();
				// A drag of width 2 or less, such as a plain click, produces an image of zero
				// width and height instead of a tiny one.
				if ( bounds.width <= 2 )
				{
					bounds.width = 0;
					bounds.height = 0;
				}

				image.setBounds( bounds.x, bounds.y, bounds.width, bounds.height);
				// The temporary rectangle drawn by the view is removed, so only the image stays in
				// the graph.
				graph.remove(element);

				image.setName("Image");
				graph.add(image);

				ImageProperties dlg = new ImageProperties( DesktopWindow.getDesktopWindow(view), image);
				dlg.setVisible(true);
			}
		}
	};

	public MapImage()
	{
		init();
	}

	public MapImage( Image image)
	{
		super(image);
		init();
	}

	public MapImage( LxContainer parent, Image image)
	{
		super(parent, image);
		init();
	}

	public MapImage( LxContainer parent, Rectangle2D rect, Image image)
	{
		super(parent, rect, image);
		init();
	}

	public MapImage( LxContainer parent, Rectangle2D rect, String file)
	{
		super(parent, rect, file);
		init();
	}

	public MapImage( LxContainer parent, Rectangle2D rect, URL url)
	{
		super(parent, rect, url);
		init();
	}

	public MapImage( LxContainer parent, String file)
	{
		super(parent, file);
		init();
	}

	public MapImage( LxContainer parent, URL url)
	{
		super(parent, url);
		init();
	}

	public MapImage( String file)
	{
		super(file);
		init();
	}

	public MapImage( URL url)
	{
		super(url);
		init();
	}

	protected void init()
	{
		removeDefaultDoubleClickBehavior();
	}

	public void paintElement( Graphics2D g)
	{
		// The fill starts at 0,0 and takes the image's own pixel size, so an image must be loaded
		// whenever a color is set.
		if ( color != null )
		{
			g.setColor(color);
			Image image = getImage();
			g.fillRect( 0, 0, image.getWidth(null),
					image.getHeight(null));
		}
		super.paintElement(g);
	}


	public static void createInteractively( LxAbstractView view)
	{
		// The view is told to create an LxRectangle, and the listener then replaces it with a
		// MapImage.
		if ( !hasListener )
			view.addInteractiveCreationListener( creationListener);
		view.createInteractively(LxRectangle.class);

		hasListener = true;
	}

	public static void stopInteractiveCreation( LxAbstractView view)
	{
		if ( hasListener )
			view.removeInteractiveCreationListener(creationListener);
		hasListener = false;
	}

	public void rotate(double theta)
	{
		super.rotate(theta);
		fireVisualChanged(); // Notify listeners of the rotated image.
	}
}
