/*
 * Word wrapping label that adds setAntialiasingEnabled as another name for the superclass's
 * setAntialiased.
 */
package no.dravivio.client.gui;

import no.dravivio.client.gui.text.AxxWordwrapLabel;

/**
 * Word wrapping label; see AxxWordwrapLabel.
 */
public class AxxMultilineLabel2 extends AxxWordwrapLabel {

    public AxxMultilineLabel2() {
        super();
    }

    public void setAntialiasingEnabled(boolean enabled) {
        setAntialiased(enabled);
    }
}
