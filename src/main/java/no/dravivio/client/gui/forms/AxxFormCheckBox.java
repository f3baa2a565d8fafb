package no.dravivio.client.gui.forms;

import no.dravivio.client.gui.AxxFlatCheckbox;

/**
 * The flat check box of forms.
 */
public class AxxFormCheckBox extends AxxFlatCheckbox {
}
