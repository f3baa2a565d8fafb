package no.dravivio.client.gui;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label shown as an item of a status bar.
 */
public class StatusLabel extends JLabel {

    public StatusLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        // Three pixels on each side keep the text of neighbouring items apart.
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    }
}
