package no.dravivio.client.gui;

import javax.swing.Icon;

import no.dravivio.client.gui.toolbar.ToggleToolbarButton;

/**
 * Toggle button that can show its icon gray until pointed at or selected.
 */
public class AxxToggleButton extends ToggleToolbarButton {

    public AxxToggleButton(String text, Icon icon) {
        // The text is translated before the button gets it.
        super(AxxMenuItem.translate(text), icon);
    }
}
