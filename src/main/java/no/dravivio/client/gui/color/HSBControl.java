/*
 * Builds a color picker panel: a square palette label (HSBPalette) plots two HSB components, and a
 * vertical slider beside a hue strip sets the third. The mode switch chooses which component the
 * slider controls, and that mode is always HUE_MODE in this code. Palette clicks, slider moves and
 * setColor all go through HSBPalette.updateHSB. That method writes the shared color field, moves
 * the selection marker and notifies ChangeListeners. Its isAdjusting flag stops the slider
 * listener and nested updates from re-entering while a change is in progress.
 */
package no.dravivio.client.gui.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.dravivio.client.graphics.palette.HSBImage;

/**
 * Color selection matrix based on the Hue, Saturation, Value model. ('Brightness' is used instead for the Value parameter.)
 */
public class HSBControl extends JPanel
{
	/**
	 * Extra height added to the hue slider so its track lines up with the palette image.
	 */
	public static final int SLIDER_OFFSET = 14;

	/**
	 * Upper bound of the hue slider; it is also the scale used when mapping between slider ticks
	 * and hue fractions.
	 */
	private static final int MAX_HUE_VALUE = 359;

	private static final int HUE_MODE = 0, SATURATION_MODE = 1, BRIGHTNESS_MODE = 2;

	/**
	 * Decides which component the slider edits and which two components the palette axes
	 * represent.
	 */
	private int currentMode = HUE_MODE;

	/**
	 * Built during field initialisation; its constructor already calls back into setColor before
	 * this field is assigned.
	 */
	private HSBPalette hsb = new HSBPalette();

	private JSlider hue = new JSlider(JSlider.VERTICAL, 0, MAX_HUE_VALUE, 0);

	private HSBImage huePalette;

	private JLabel hueComp = new JLabel();

	/**
	 * Color reported by getColor and getHSB; written by setColor and by HSBPalette.updateHSB.
	 */
	private Color color = Color.white;

	//**********************************************************************************************
	// Listeners
	//**********************************************************************************************

	private MouseListener mouseListener = new MouseAdapter()
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			// A press on the hue strip moves the slider, and the slider's change listener then
			// applies the new hue.
			huePaletteClicked(e.getY());
		}
	};

	private MouseMotionAdapter mouseMotionListener = new MouseMotionAdapter()
	{
		@Override
		public void mouseDragged(MouseEvent e)
		{
			// Drags may leave the strip, but JSlider clamps the value into 0..359.
			huePaletteClicked(e.getY());
		}
	};

	//**********************************************************************************************
	// Constructor
	//**********************************************************************************************

	/**
	 * Class constructor. (Default)
	 */
	public HSBControl()
	{
		super(new GridBagLayout());

		setOpaque(false);

		hue.setOpaque(false);
		hue.setInverted(true);
		hue.setFocusable(false);
		hue.setPaintTrack(false);
		hue.setPaintTicks(true);
		// Height is 200 + 14 = 214 pixels so the slider track spans the 200-pixel palette.
		hue.setPreferredSize(new Dimension(hue.getPreferredSize().width, HSBPalette.PALETTE_DIMENSION+SLIDER_OFFSET));

		huePalette = new HSBImage(3, 16, HSBPalette.PALETTE_DIMENSION, 0, 1, 1);
		Image image = Toolkit.getDefaultToolkit().createImage(huePalette);
		hueComp.setIcon(new ImageIcon(image));
		// Reuses the palette's border so the strip matches it.
		hueComp.setBorder(hsb.getBorder());

		// The negative left inset pulls the strip under the slider in column 1, next to the
		// palette in column 0.
		add(hueComp, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 0, new Insets(0, -10, 0, 0), 0, 0));
		add(hsb, 	 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 0, new Insets(0,   0, 0, 0), 0, 0));
		add(hue, 	 new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 0, new Insets(0,   5, 0, 0), 0, 0));

		hue.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Skips slider changes that occur while the palette is already updating, so an
				// update cannot loop back into itself.
				if (!hsb.isAdjusting)
				{
					int sliderValue = hue.getValue();
					int sliderRange = hue.getMaximum();
					// For example, slider value 179 gives 179 / 359 ≈ 0.4986.
					float value = ((float)sliderValue / (float)sliderRange);
					float[] hsbValues = getHSB();

					switch (currentMode)
					{
						case HUE_MODE		: hsb.updateHSB(value,hsbValues[1],hsbValues[2]); break;
						case SATURATION_MODE: hsb.updateHSB(hsbValues[0],value,hsbValues[2]); break;
						case BRIGHTNESS_MODE: hsb.updateHSB(hsbValues[0],hsbValues[1],value); break;
					}
				}
			}
		});

		hueComp.addMouseListener(mouseListener);
		hueComp.addMouseMotionListener(mouseMotionListener);
	}

	//**********************************************************************************************
	//						Methods for the integrated color selected
	//**********************************************************************************************

	/**
	 * Returns the currently selected color.
	 *
	 * @return The currently selected color.
	 */
	public Color getColor()
	{
		return color;
	}

	/**
	 * Updates the current value for the matrix with the new color.
	 *
	 * @param color The new color value.
	 */
	public void setColor(Color color)
	{
		float[] hsbvals = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

		// When HSBPalette's constructor calls this, the hsb field is still null, so only the color
		// is stored.
		if (hsb != null)
		{
			hsb.updateHSB(hsbvals[0], hsbvals[1], hsbvals[2]);
			// Hue fraction to slider ticks, e.g. 0.5 becomes 180; this fires the slider listener.
			hue.setValue((int)(hsbvals[0] * 360));
		}

		// Stored last, so the exact given color replaces whatever the palette and slider callbacks
		// derived on the way.
		this.color = color;
	}

	/**
	 * Returns the current HSB values for the currently selected color.
	 *
	 * @return Array of HSB values (hue, saturation, brightness) 0.0 - 1.0
	 */
	public float[] getHSB()
	{
		// Returns a new array on each call, so callers may modify it.
		float[] hsb = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
		return hsb;
	}

	//**********************************************************************************************
	//							Methods for handling change listeners
	//**********************************************************************************************

	/**
	 * Adds the specified Change listener to receive Change events from this HSB selection matrix.
	 *
	 * @param l The new listener.
	 */
	public void addChangeListener(ChangeListener l)
	{
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Removes the specified Change listener.
	 *
	 * @param l The listener.
	 */
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}

	protected void fireChange()
	{
		// Listeners are called in the order EventListenerList returns them, and they all receive
		// one shared event.
		EventListener[] list = listenerList.getListeners(ChangeListener.class);
		ChangeEvent e = new ChangeEvent(this);

		for (int i = 0; i < list.length; i++)
		{
			((ChangeListener)list[i]).stateChanged(e);
		}
	}

	//**********************************************************************************************
	// Sub class that handles the palette with saturation and brightness components
	//**********************************************************************************************

	public class HSBPalette extends JLabel
	{
		/**
		 * Side length in pixels of the square palette image; the hue strip and slider height are
		 * also sized from it.
		 */
		public static final int PALETTE_DIMENSION = 200;

		private HSBImage palette;

		/**
		 * Marker position in label pixels; it starts at the centre of the 200-pixel square.
		 */
		private Point paletteSelection = new Point(100, 100);

		/**
		 * True only while updateHSB is running, including inside listeners called from fireChange.
		 */
		public boolean isAdjusting;

		//******************************************************************************************
		// Constructor
		//******************************************************************************************

		/**
		 * Class constructor.
		 */
		public HSBPalette()
		{
			palette = new HSBImage(0, PALETTE_DIMENSION, PALETTE_DIMENSION, 300, 1, 1);

			Image paletteImage = Toolkit.getDefaultToolkit().createImage(palette);
			setIcon(new ImageIcon(paletteImage));
			JScrollPane scrollPane = new JScrollPane();
			// Borrows a JScrollPane's default border for the palette's look.
			setBorder(scrollPane.getBorder());

			HSBControl.this.setColor(new Color(200, 100, 0));

			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					float[] hsb = new float[3];
					// Press coordinates are passed through unclamped, unlike drags.
					palette.getHSBForLocation(e.getX(), e.getY(), hsb);
					updateHSB(hsb[0], hsb[1], hsb[2]);
				}
			});

			addMouseMotionListener(new MouseMotionAdapter()
			{
				@Override
				public void mouseDragged(MouseEvent e)
				{
					int labelWidth = getWidth();
					int labelHeight = getHeight();

					int x = e.getX();
					int y = e.getY();

					// Keeps drag coordinates inside the label, e.g. x = 250 with width 204 becomes
					// 203.
					if (x >= labelWidth)  x = labelWidth -1;
					if (y >= labelHeight) y = labelHeight -1;
					if (x < 0) x = 0;
					if (y < 0) y = 0;

					float[] hsb = new float[3];
					palette.getHSBForLocation(x, y, hsb);
					updateHSB(hsb[0], hsb[1], hsb[2]);
				}
			});
		}

		//******************************************************************************************
		// HUE, SATURATION, BRIGHTNESS
		//******************************************************************************************

		void updateHSB(float h, float s, float b)
		{
			// Nested calls made while an update is running, such as listeners calling setColor,
			// are ignored.
			if (!isAdjusting)
			{
				isAdjusting = true;
				int x = 0, y = 0;

				switch (currentMode)
				{
					case HUE_MODE:
						// The palette image is changed only when the fixed component actually
						// differs.
						if (h != palette.getHue())
						{
							palette.setHue(h);
							palette.nextFrame();
						}

						// Higher saturation and brightness move toward the left and top, e.g. s =
						// 0.25, b = 1 gives (150, 0).
						x = PALETTE_DIMENSION - (int)(s*PALETTE_DIMENSION);
						y = PALETTE_DIMENSION - (int)(b*PALETTE_DIMENSION);
						break;
					case SATURATION_MODE:
						if (s != palette.getSaturation())
						{
							palette.setSaturation(s);
							palette.nextFrame();
						}

						// Hue runs left to right, e.g. h = 0.5 gives x = 100.
						x = (int)(h*PALETTE_DIMENSION);
						y = PALETTE_DIMENSION - (int)(b*PALETTE_DIMENSION);
						break;
					case BRIGHTNESS_MODE:
						if (b != palette.getBrightness())
						{
							palette.setBrightness(b);
							palette.nextFrame();
						}

						x = (int)(h*PALETTE_DIMENSION);
						y = PALETTE_DIMENSION - (int)(s*PALETTE_DIMENSION);
						break;
				}

				paletteSelection.setLocation(x,y);
				HSBControl.this.color = Color.getHSBColor(h, s, b);
				repaint();
				// Listeners see the new color, and isValueAdjusting returns true while they run.
				fireChange();

				isAdjusting = false;
			}
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			g.setColor(Color.white);

			((Graphics2D)g).setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

			// Draws an 8 by 8 ring centred on the selection point.
			g.drawOval(paletteSelection.x-4, paletteSelection.y-4, 8, 8);
		}
	}

	/**
	 * Lets change listeners tell whether they are being called during an update.
	 */
	public boolean isValueAdjusting()
	{
		return hsb.isAdjusting;
	}

	private void huePaletteClicked(int y)
	{
		// Scales the y position to slider ticks, e.g. y = 100 gives 100 / 200 * 359 = 179.5,
		// truncated to 179.
		hue.setValue((int)(y / (double)HSBPalette.PALETTE_DIMENSION * MAX_HUE_VALUE));
	}
}
