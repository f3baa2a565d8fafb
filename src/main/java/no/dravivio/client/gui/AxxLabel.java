/*
 * Translates only the constructor text; later setText calls are not translated.
 */
package no.dravivio.client.gui;

import javax.swing.JLabel;

/**
 * Label that translates "$" keys.
 */
public class AxxLabel extends JLabel {

    public AxxLabel(String text) {
        super(AxxMenuItem.translate(text));
    }
}
