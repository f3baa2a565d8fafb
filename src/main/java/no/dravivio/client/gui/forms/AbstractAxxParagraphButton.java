package no.dravivio.client.gui.forms;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;

import no.dravivio.client.gui.AxxParagraph;

/**
 * Paragraph with a toggle button in front of its title; the icon is shown in the title.
 */
public abstract class AbstractAxxParagraphButton extends AxxParagraph {

	private AbstractButton button;

	public AbstractAxxParagraphButton(AbstractButton button) {
		this.button = button;
		// The button takes the icon's place in front of the title
		remove(icon);
		// The button keeps its preferred size in column 0, row 0, with 4 pixels between it and the
		// title.
		add(button, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
	}

	public AbstractButton getButton() {
		return button;
	}

	public boolean isSelected() {
		return button.isSelected();
	}

	public void setSelected(boolean selected) {
		button.setSelected(selected);
	}

	public void setIcon(Icon icon) {
		title.setIcon(icon);
	}

	public void setTitleAntialiased(boolean antialiased) {
		title.setAntialiased(antialiased);
	}

	/**
	 * Disabling a Swing container does not disable its children, so the button and both labels are
	 * set here too.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
		title.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Called by the JPanel constructor, before the labels exist
		if (title != null) {
			title.setForeground(fg);
			text.setForeground(fg);
		}
	}
}
