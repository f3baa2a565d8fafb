package no.dravivio.client.gui;

import javax.swing.DefaultComboBoxModel;

import no.dravivio.common.val.AbstractEnum;
import no.dravivio.common.val.AbstractEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model listing the labels of an enumeration value's constraint; selecting a label
 * sets the value. The value is either edited in place or copied when it is set.
 */
public abstract class AbstractEnumComboBoxModel extends DefaultComboBoxModel {

    protected AbstractEnum value;
    private boolean copy;
    private String[] labels = new String[0];

    /**
     * @param copy whether the model works on a copy of the value it is given.
     */
    protected AbstractEnumComboBoxModel(boolean copy) {
        this.copy = copy;
    }

    protected void setValue(AbstractEnum value) {
        this.value = (copy && value != null) ? (AbstractEnum) value.clone() : value;
        AxxValueConstraint c = value != null ? value.getConstraint() : null;
        labels = c instanceof AbstractEnumConstraint ? ((AbstractEnumConstraint) c).getLabels() : new String[0];
        fireContentsChanged(this, -1, -1);
    }

    public int getSize() {
        return labels.length;
    }

    public Object getElementAt(int index) {
        return labels[index];
    }

    public Object getSelectedItem() {
        return value != null ? String.valueOf(value.getLabel()) : null;
    }

    public void setSelectedItem(Object label) {
        if (value != null && label != null && value.selectLabel(label)) {
            fireContentsChanged(this, -1, -1);
        }
    }
}
