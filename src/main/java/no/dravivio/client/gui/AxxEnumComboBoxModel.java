package no.dravivio.client.gui;

import no.dravivio.common.val.AxxEnum;

/**
 * Combo box model over the labels of an AxxEnum.
 */
public class AxxEnumComboBoxModel extends AbstractEnumComboBoxModel {

    /**
     * @param copy whether the model works on a copy of the value it is given.
     */
    public AxxEnumComboBoxModel(boolean copy) {
        super(copy);
    }

    public void setEnum(AxxEnum value) {
        // Goes through setValue, so the copy setting of the constructor applies.
        setValue(value);
    }

    public AxxEnum getEnum() {
        // The cast fails if the model holds a value that is not an AxxEnum.
        return (AxxEnum) value;
    }
}
