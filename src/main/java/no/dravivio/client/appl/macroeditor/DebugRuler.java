/*
 * Paints a narrow vertical strip with a checkered texture, meant to sit beside an editor area. The
 * constructor builds the texture and listens for the editor being resized. Each resize stores a
 * WIDTH-wide size matching the editor's height, and both paintComponent and getPreferredSize read
 * that size.
 */
package no.dravivio.client.appl.macroeditor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.SystemColor;
import java.awt.TexturePaint;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import no.dravivio.client.gui.sdi.EditorArea;

/**
 * <code>DebugRuler</code> is a custom ruler with checkered pattern.
 * 
 */
public class DebugRuler extends JComponent {
	
	private static final int WIDTH = 15;
    
	private Paint paint;
    private Dimension size = new Dimension(0, 0);
	
	
	public DebugRuler(EditorArea textArea) {
		
		// The two diagonals of this 2x2 image get different system colors, so tiling it produces a
		// checkerboard.
		BufferedImage buffer =
			new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		
		Graphics bg = buffer.createGraphics();
		bg.setColor(SystemColor.control);
		bg.drawLine(0, 0, 1, 1); // draw "/" with control color
		bg.setColor(SystemColor.controlLtHighlight);
		bg.drawLine(0, 1, 1, 0); // draw "\" with controlLtHighlight color
		
		// make this buffered image texture
		Rectangle2D rect = new Rectangle2D.Double(0, 0, 2, 2);
		this.paint = new TexturePaint(buffer, rect);
		
		// Adjust the height when the compoenent is resized
		textArea.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				setSize(size = new Dimension(WIDTH, 
					((JComponent)e.getSource()).getSize().height));
			}
		});
	}

	protected void paintComponent(Graphics g) {
		((Graphics2D)g).setPaint(this.paint);
	    // Until the first editor resize, size is 0x0, so nothing is filled.
	    g.fillRect(0, 0, WIDTH, this.size.height);
		super.paintComponent(g);
	}


	public Dimension getPreferredSize() {
	    return size;
	}
	
	
}
