package no.dravivio.client.gui;

import no.dravivio.common.val.AxxStringEnum;

/**
 * Combo box model over the labels of an AxxStringEnum.
 */
public class AxxStringEnumComboBoxModel extends AbstractEnumComboBoxModel {

    /**
     * @param inPlace whether a choice changes the value it is given (else a copy of it).
     */
    public AxxStringEnumComboBoxModel(boolean inPlace) {
        super(inPlace);
    }

    public void setEnum(AxxStringEnum value) {
        setValue(value);
    }
}
