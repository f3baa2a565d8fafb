package no.dravivio.client.gui;

import javax.swing.JRadioButton;

/**
 * Radio button that translates "$" keys.
 */
public class AxxRadioButton extends JRadioButton {

    public AxxRadioButton(String text) {
        // Text starting with "$" is looked up as a translation key.
        super(AxxMenuItem.translate(text));
    }
}
