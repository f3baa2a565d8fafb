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
		super(new JRadioButton());
		JRadioButton radio = (JRadioButton) getButton();
		// Transparent so the paragraph's background shows through the button.
		radio.setOpaque(false);
		// No margin, so the button adds no padding round its mark.
		radio.setMargin(new Insets(0, 0, 0, 0));
	}

	/**
	 * Takes the button out of its button group, which would otherwise keep it.
	 */
	public void cleanUp() {
		ButtonModel model = getButton().getModel();
		// Only a DefaultButtonModel knows its group; with other models the button is left as it
		// is.
		if (model instanceof DefaultButtonModel) {
			ButtonGroup group = ((DefaultButtonModel) model).getGroup();
			if (group != null) {
				group.remove(getButton());
			}
		}
	}
}
