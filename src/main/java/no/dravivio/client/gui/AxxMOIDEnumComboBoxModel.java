package no.dravivio.client.gui;

import no.dravivio.common.val.AxxMOIDEnum;

/**
 * Combo box model over the labels of an AxxMOIDEnum.
 */
public class AxxMOIDEnumComboBoxModel extends AbstractEnumComboBoxModel {

    /**
     * @param copy whether the model works on a copy of the value it is given.
     */
    public AxxMOIDEnumComboBoxModel(boolean copy) {
        super(copy);
    }

    public void setEnum(AxxMOIDEnum value) {
        setValue(value);
    }

    public AxxMOIDEnum getEnum() {
        return (AxxMOIDEnum) value;
    }
}
