package no.dravivio.client.gui.radio;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JRadioButton;

import no.dravivio.client.gui.forms.AbstractAxxParagraphButton;
import no.dravivio.common.ICleanUp;

/**
 * Paragraph button backed by a transparent JRadioButton with zero margins.
 */
public class AxxParagraphRadioButton extends AbstractAxxParagraphButton implements ICleanUp {

	public AxxParagraphRadioButton() {
		this(false);
	}

	public AxxParagraphRadioButton(boolean selected) {
		super(new JRadioButton());
		JRadioButton radio = getRadioButton();
		radio.setOpaque(false);
		radio.setMargin(new Insets(0, 0, 0, 0));
		setSelected(selected);
	}

	public JRadioButton getRadioButton() {
		return (JRadioButton) getButton();
	}

	/**
	 * Takes the button out of its button group, which would otherwise keep it.
	 */
	public void cleanUp() {
		ButtonModel model = getButton().getModel();
		if (model instanceof DefaultButtonModel) {
			ButtonGroup group = ((DefaultButtonModel) model).getGroup();
			if (group != null) {
				group.remove(getButton());
			}
		}
	}
}
