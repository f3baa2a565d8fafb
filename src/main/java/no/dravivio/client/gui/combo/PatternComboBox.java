/*
 * Combines the custom popup combo box with an AxxPatternMenu that holds the selected pattern. The
 * pattern, image and paint accessors all read from that menu. The renderer fills the displayed
 * cell with the menu's current paint inside a black frame.
 */
package no.dravivio.client.gui.combo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.DefaultListCellRenderer;

import no.dravivio.client.gui.map.AxxPatternMenu;

/**
 * Combobox implementation that will provide the user with a texture pattern selector.
 */
public class PatternComboBox extends AbstractPopupComboBox
{
	/**
	 * Sets the popup before the renderer; the renderer reads the popup when it paints.
	 */
	public PatternComboBox()
	{
		setPopupMenu(new AxxPatternMenu());
		setRenderer(new PatternRenderer());
	}

	/**
	 * The pattern is stored only in the popup menu; this class keeps no state of its own.
	 */
	public void setPattern(int pattern)
	{
		((AxxPatternMenu)getPopupMenu()).setPattern(pattern);
	}

	public int getPattern()
	{
		return ((AxxPatternMenu)getPopupMenu()).getPattern();
	}

	public Image getImage()
	{
		return ((AxxPatternMenu)getPopupMenu()).getImage();
	}

	//**********************************************************************************************
	//									PATTERN RENDERER
	//**********************************************************************************************

	private class PatternRenderer extends DefaultListCellRenderer
	{
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			int w = getWidth();
			int h = getHeight();
			g.setColor(Color.black);
			// Black frame inset by one pixel; the fill below starts one pixel inside it.
			g.drawRect(1, 1, w -4, h -3);

			((Graphics2D)g).setPaint(((AxxPatternMenu)getPopupMenu()).getPaint());
			g.fillRect(2, 2, w -5, h -4);
		}
	}
}
