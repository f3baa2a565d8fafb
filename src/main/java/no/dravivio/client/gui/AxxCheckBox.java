/*
 * A check box whose text goes through AxxMenuItem.translate; the no-argument constructor leaves it
 * empty.
 */
package no.dravivio.client.gui;

import javax.swing.JCheckBox;

/**
 * Check box that translates "$" keys.
 */
public class AxxCheckBox extends JCheckBox {

    public AxxCheckBox() {
        super();
    }

    public AxxCheckBox(String text) {
        super(AxxMenuItem.translate(text));
    }
}
