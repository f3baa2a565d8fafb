package no.dravivio.client.gui.combo;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Combobox implementation that lets the user select one of the given images.
 * The width of the combobox is fixed.
 */
public class ImageComboBox extends JComboBox
{
	public ImageComboBox(ImageIcon[] images)
	{
		super(images);

		// The width is fixed at 77; the height comes from the default preferred size for the given
		// images.
		Dimension dim = new Dimension(77, getPreferredSize().height);

		setPreferredSize(dim);
		setMinimumSize(dim);
		setMaximumSize(dim);
	}
}
