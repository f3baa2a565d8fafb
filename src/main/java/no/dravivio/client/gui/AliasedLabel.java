/*
 * JLabel whose text is passed through TranslationManager before display, both in the text
 * constructors and in setText. Text antialiasing can be switched on or off per label.
 */
package no.dravivio.client.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

import no.dravivio.common.lang.TranslationManager;

public class AliasedLabel extends JLabel {
	private static final long serialVersionUID = 5118999854930544136L;
	/**
	 * On by default. paintComponent reads it on each paint, so a change shows on the next repaint.
	 */
	private boolean aa = true;

	public AliasedLabel() {
		super();
	}
	
	public AliasedLabel(Icon image) {
		super(image);
	}
	
	public AliasedLabel(Icon image, int horizontalAlignment) {
		super(image,horizontalAlignment);
	}

	public AliasedLabel(String text) {
		super(TranslationManager.getInstance().getString(text));
	}
	
	public AliasedLabel(String text, Icon icon, int horizontalAlignment) {
		super(TranslationManager.getInstance().getString(text),icon,horizontalAlignment);
	}
	
	public AliasedLabel(String text, int horizontalAlignment) {
		super(TranslationManager.getInstance().getString(text),horizontalAlignment);
	}
	
	/**
	 * Sets the antialiasing hint only around the label's own painting and then puts back the
	 * previous hint, so later painting with the same Graphics is not affected.
	 */
	public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    Object previousHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,aa ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    super.paintComponent(g);	
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,previousHint);
	}
	
	public void setAntialiased(boolean enabled) {
		aa = enabled;
	}
	
	public boolean isAntialiased() {
		return aa;
	}
	
	public void setText(String text) {
		super.setText(TranslationManager.getInstance().getString(text));
	}
}
