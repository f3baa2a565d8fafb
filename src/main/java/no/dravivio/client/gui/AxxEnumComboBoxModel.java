package no.dravivio.client.gui;

import no.dravivio.common.val.AxxEnum;

/**
 * Combo box model over the labels of an AxxEnum.
 */
public class AxxEnumComboBoxModel extends AbstractEnumComboBoxModel {

    /**
     * @param inPlace whether a choice changes the value it is given (else a copy of it).
     */
    public AxxEnumComboBoxModel(boolean inPlace) {
        super(inPlace);
    }

    public void setEnum(AxxEnum value) {
        setValue(value);
    }

    public AxxEnum getEnum() {
        return (AxxEnum) value;
    }
}
