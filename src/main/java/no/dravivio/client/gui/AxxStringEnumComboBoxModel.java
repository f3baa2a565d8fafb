package no.dravivio.client.gui;

import no.dravivio.common.val.AxxStringEnum;

/**
 * Combo box model over the labels of an AxxStringEnum.
 */
public class AxxStringEnumComboBoxModel extends AbstractEnumComboBoxModel {

    /**
     * @param copy whether the model works on a copy of the value it is given.
     */
    public AxxStringEnumComboBoxModel(boolean copy) {
        super(copy);
    }

    public void setEnum(AxxStringEnum value) {
        // Same as setValue(value), typed for AxxStringEnum.
        setValue(value);
    }
}
