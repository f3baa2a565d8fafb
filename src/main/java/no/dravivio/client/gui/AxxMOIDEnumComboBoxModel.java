package no.dravivio.client.gui;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;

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

    /**
     * The entries are the enumeration's values, whose labels are objects (MOIDs).
     */
    public Object getElementAt(int index) {
        // Index into the value set of the enumeration's constraint; a value must be set first.
        return ((AxxMOIDEnumConstraint) value.getConstraint()).getAxxValueSet()[index];
    }

    public Object getSelectedItem() {
        // With no value or no selection, the current value is returned.
        if (value == null || selected == null) {
            return value;
        }
        // Maps the stored label back to the enumeration value that has it. With no match, the
        // current value is returned.
        for (AxxMOIDEnum e : ((AxxMOIDEnumConstraint) value.getConstraint()).getAxxValueSet()) {
            if (selected.equals(e.getLabel())) {
                return e;
            }
        }
        return value;
    }

    public void setSelectedItem(Object item) {
        // Only the label is stored, which getSelectedItem maps back.
        super.setSelectedItem(item instanceof AxxMOIDEnum ? ((AxxMOIDEnum) item).getLabel() : item);
    }
}
