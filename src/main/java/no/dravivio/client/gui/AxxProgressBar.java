package no.dravivio.client.gui;

import javax.swing.JProgressBar;

/**
 * Progress bar where the value -2 means work of unknown length.
 */
public class AxxProgressBar extends JProgressBar {

    public AxxProgressBar(int min, int max) {
        super(min, max);
    }

    public void setValue(int value) {
        // -2 only switches on indeterminate mode and keeps the last value. Any other value
        // switches that mode off.
        setIndeterminate(value == -2);
        if (value != -2) {
            super.setValue(value);
        }
    }
}
