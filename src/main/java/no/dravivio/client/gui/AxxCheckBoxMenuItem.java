/*
 * A check box menu item that sends the text it is given through AxxMenuItem.translate; with the
 * Action constructor the text comes from the action, untranslated.
 */
package no.dravivio.client.gui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item that translates "$" keys.
 */
public class AxxCheckBoxMenuItem extends JCheckBoxMenuItem {

    public AxxCheckBoxMenuItem(String text) {
        super(AxxMenuItem.translate(text));
    }

    public AxxCheckBoxMenuItem(String text, boolean selected) {
        super(AxxMenuItem.translate(text), selected);
    }

    public AxxCheckBoxMenuItem(Action action) {
        super(action);
    }
}
