package no.dravivio.client.gui;

import no.dravivio.common.val.AxxMOIDEnum;

/**
 * Combo box model over the labels of an AxxMOIDEnum.
 */
public class AxxMOIDEnumComboBoxModel extends AbstractEnumComboBoxModel {

    /**
     * @param inPlace whether a choice changes the value it is given (else a copy of it).
     */
    public AxxMOIDEnumComboBoxModel(boolean inPlace) {
        super(inPlace);
    }

    public void setEnum(AxxMOIDEnum value) {
        setValue(value);
    }

    public AxxMOIDEnum getEnum() {
        return (AxxMOIDEnum) value;
    }
}
