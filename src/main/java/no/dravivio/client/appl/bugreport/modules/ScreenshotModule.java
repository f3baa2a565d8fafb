/*
 * In client mode, captures the screen area of the application the report was started from and
 * saves it as a PNG. gatherData finds that window by the FromApp context value, brings it to the
 * front, waits a second and queues TakeScreenshot. TakeScreenshot grabs the window's bounds with
 * Robot, stores the image for save and passes it to the Screenshot preview. The preview draws a
 * scaled thumbnail and, while the mouse is held down on it, pops up a window showing the image at
 * full size.
 */
package no.dravivio.client.appl.bugreport.modules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

import no.dravivio.client.appl.bugreport.BugAdapter;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.as.ApplicationRunner;

public class ScreenshotModule extends BugAdapter
{

	/**
	 * Preview component created once and returned by every getUI call; the capture updates it in
	 * place.
	 */
	Screenshot screenshot = new Screenshot();
	/**
	 * Captured image written by save; stays null until TakeScreenshot has run.
	 */
	BufferedImage image;
	DesktopWindow fromDW;

	public JComponent getUI() {
		return screenshot;
	}

	public void load(InputStream s) {

	}

	public void save(OutputStream s) {
		try {
			Iterator writers = ImageIO.getImageWritersByFormatName("png");
			// Takes the first PNG writer ImageIO offers; any failure here or while writing is
			// swallowed, leaving the output empty or partial.
			ImageWriter writer = (ImageWriter) writers.next();

			ImageOutputStream ioStream = ImageIO.createImageOutputStream(s);
			writer.setOutput(ioStream);

			writer.write(image);

			// Closing the image stream flushes buffered data to s; s itself is left open for the
			// caller.
			ioStream.close();
		}
		catch (Exception e) {
		}

	}

	public String getPluginId() {
		return "Screenshot";
	}

	public String getPluginVersion() {
		return "1.0";
	}

	public Class[] getPluginBindings() {
		return null;
	}

	public int getOrder() {
		return 20;
	}

	public String getFilename() {
		return getPluginId() + ".png";
	}

	public boolean gatherData() {
		if (isMode(MODULE_CLIENT)) {
			String fromApp = (String) applicationContext.get("FromApp");
			// A null result, for example when FromApp names no open application, makes the module
			// report no data.
			fromDW = ApplicationManager.getInstance().getApplication(fromApp);
			if (fromDW != null) {
				if (fromDW != null) {
					fromDW.toFront();
					try {
						// Give the window time to come to front before capturing
						Thread.sleep(1000);
					}
					catch (Exception e) {

					}
					// The capture is handed to the invoke-later processor rather than run here, so
					// the image may not exist yet when gatherData returns true.
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new TakeScreenshot());
				}
				return true;
			}
		}
		return false;
	}

	class TakeScreenshot implements Runnable {
		public void run() {
			try {
				Point p = null;
				Dimension dim = null;
				p = fromDW.getLocation();
				dim = fromDW.getSize();
				Robot robot = new Robot();
				// Rectangle built from the window's location and size; whatever is on screen in
				// that area is captured.
				image = robot.createScreenCapture(new Rectangle(p, dim));
				screenshot.setImage(new ImageIcon(image));
				screenshot.repaint();
				// Brings the bug-report window back to the front after the capture.
				applicationContext.getDesktopWindow().toFront();
			}
			catch (Exception ex) {
			}
		}
	}

	private class Screenshot extends JComponent {
		private ImageIcon image;

		JWindow window;
		private MouseListener mouseListener = new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				// The pop-up is built on the first press and sized to the image at that time;
				// later presses only reposition and show it again.
				if (window == null) {
					window = new JWindow(DesktopWindow.getRootWindow(Screenshot.this));
					window.getContentPane().setLayout(new BorderLayout());
					JLabel l = new JLabel(image);
					l.setBorder(new LineBorder(Color.BLACK, 2));
					window.getContentPane().add(l, BorderLayout.CENTER);
					window.setSize(image.getIconWidth(), image.getIconHeight());
				}
				window.setLocationRelativeTo(Screenshot.this);
				window.setVisible(true);
			}

			public void mouseReleased(MouseEvent e) {
				window.setVisible(false);
			}
		};

		public Screenshot(ImageIcon image) {
			this.image = image;
			addMouseListener(mouseListener);
			setPreferredSize(new Dimension(200, 200));
		}

		public Screenshot() {
			this(null);
		}

		public void setImage(ImageIcon image) {
			this.image = image;
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image != null) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				Dimension d = getSize();
				// Two pixels are reserved for the one-pixel black frame drawn around the image.
				d.width -= 2;
				d.height -= 2;
				int dw = 0, dh = 0;
				int w = image.getIconWidth();
				int h = image.getIconHeight();
				// Scale down to fit the component, keeping the aspect ratio
				if (d.width < w) {
					dw = d.width;
					dh = (int) (h * ((double) d.width / w));
				}
				else {
					dw = w;
					dh = h;
				}
				if (d.height < dh) {
					dw = (int) (w * ((double) d.height / h));
					dh = d.height;
				}
				g.drawImage(image.getImage(), 1, 1, dw, dh, null);
				g.setColor(Color.BLACK);
				// The frame sits at 0,0 and encloses the image drawn at 1,1.
				g.drawRect(0, 0, dw + 1, dh + 1);
			}
		}
	}

	public boolean isSupported() {
		return isMode(MODULE_CLIENT);
	}
}
