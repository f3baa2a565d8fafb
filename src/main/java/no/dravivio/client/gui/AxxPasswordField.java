package no.dravivio.client.gui;

import javax.swing.JPasswordField;

/**
 * Password field whose action can be fired by its editors.
 */
public class AxxPasswordField extends JPasswordField {

    /**
     * Tells the action listeners, as pressing Enter does.
     */
    public void fireActionPerformed() {
        // JTextField keeps this method protected; the override only makes it public.
        super.fireActionPerformed();
    }
}
