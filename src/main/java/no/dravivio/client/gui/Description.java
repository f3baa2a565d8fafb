package no.dravivio.client.gui;

import java.awt.Dimension;

/**
 * Description text label with a minimal preferred width.
 */
class Description extends AxxMultilineLabel2 {
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Preferred width is fixed at 10 so the label never pushes its container wider; the height
		// is kept.
		size.width = 10;
		return size;
	}
}
