package no.dravivio.client.gui;

import javax.swing.JTextArea;

/**
 * Text area of the client.
 */
public class AxxTextArea extends JTextArea {

    /**
     * Starts empty with zero rows and columns, as JTextArea does.
     */
    public AxxTextArea() {
        super();
    }
}
