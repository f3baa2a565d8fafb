/*
 * Supplies a JCheckBox as the button of the paragraph button base class, transparent and without
 * margins, and sets its initial selection.
 */
package no.dravivio.client.gui.forms;

import java.awt.Insets;

import javax.swing.JCheckBox;

public class AxxParagraphCheckBox extends AbstractAxxParagraphButton {

	public AxxParagraphCheckBox() {
		this(false);
	}

	public AxxParagraphCheckBox(boolean selected) {
		super(new JCheckBox());
		JCheckBox checkBox = ((JCheckBox) getButton());

		checkBox.setOpaque(false);
		checkBox.setMargin(new Insets(0, 0, 0, 0));

		setSelected(selected);
	}

	public JCheckBox getCheckBox() {
		return ((JCheckBox) getButton());
	}
}
