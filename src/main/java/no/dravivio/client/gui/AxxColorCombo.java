package no.dravivio.client.gui;

import no.dravivio.client.gui.combo.ColorComboBox;

/**
 * Color combo box of the client; see ColorComboBox.
 */
public class AxxColorCombo extends ColorComboBox {
}
