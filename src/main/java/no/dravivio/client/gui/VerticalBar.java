/*
 * A JToolBar whose setBackground only delegates to the superclass.
 */
package no.dravivio.client.gui;

import java.awt.Color;

import javax.swing.JToolBar;

class VerticalBar extends JToolBar
{

	public VerticalBar()
	{
	}

	@Override
	public void setBackground(Color bg)
	{
		super.setBackground(bg);
	}
}
