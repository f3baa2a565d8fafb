package no.dravivio.client.gui.combo;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;

import no.dravivio.client.gui.AxxColorMenu;

/**
 * Combobox implementation that will provide the user with a color selector.
 * A custom action listener can be added just as in a regular JComboBox.
 */
public class ColorComboBox extends AbstractPopupComboBox
{
	public ColorComboBox()
	{
		// The getters and setters below cast the popup to AxxColorMenu, so it must stay that type.
		setPopupMenu(new AxxColorMenu());
		setRenderer(new ColorRenderer());
	}

	public void setColor(Color color)
	{
		((AxxColorMenu)getPopupMenu()).setColor(color);
	}

	public Color getColor()
	{
		return ((AxxColorMenu)getPopupMenu()).getColor();
	}

	public void setShowTransparentColor(boolean visible)
	{
		((AxxColorMenu)getPopupMenu()).setShowTransparentColor(visible);
	}

	//**********************************************************************************************
	//									COLOR RENDERER
	//**********************************************************************************************

	private class ColorRenderer extends DefaultListCellRenderer
	{
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			int w = getWidth();
			int h = getHeight();
			g.setColor(Color.black);
			// The black outline is inset one pixel, and the fill sits one pixel inside it.
			g.drawRect(1, 1, w -4, h -3);

			// Always paints the popup's current color rather than the list value it is given.
			g.setColor(((AxxColorMenu)getPopupMenu()).getColor());
			g.fillRect(2, 2, w -5, h -4);
		}
	}
}
