package no.dravivio.client.gui;

import javax.swing.DefaultComboBoxModel;

import no.dravivio.common.val.AbstractEnum;
import no.dravivio.common.val.AbstractEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;

/**
 * Combo box model listing the labels of an enumeration value's constraint. Working on a copy of
 * the value it is given, selecting a label sets the copy (read with getEnum); else the value is
 * left as given and the model only keeps the label chosen (read with getSelectedItem), so an
 * editor can compare it with the value.
 */
public abstract class AbstractEnumComboBoxModel extends DefaultComboBoxModel {

    protected AbstractEnum value;
    private boolean copy;
    private String[] labels = new String[0];
    /** The label chosen, when choosing leaves the value as it is */
    protected Object selected;

    /**
     * @param copy whether the model works on a copy of the value it is given.
     */
    protected AbstractEnumComboBoxModel(boolean copy) {
        this.copy = copy;
    }

    protected void setValue(AbstractEnum value) {
        // The clone keeps the caller's value unchanged when the model sets a label.
        this.value = (copy && value != null) ? (AbstractEnum) value.clone() : value;
        selected = null;
        // A null value, or one without an enum constraint, gives an empty list.
        AxxValueConstraint c = value != null ? value.getConstraint() : null;
        labels = c instanceof AbstractEnumConstraint ? ((AbstractEnumConstraint) c).getLabels() : new String[0];
        // The index -1 tells the combo box that the selection changed.
        fireContentsChanged(this, -1, -1);
    }

    public int getSize() {
        return labels.length;
    }

    public Object getElementAt(int index) {
        return labels[index];
    }

    public Object getSelectedItem() {
        // The chosen label if any, else the value's own label; null only when there is no value.
        return value != null ? String.valueOf(selected != null ? selected : value.getLabel()) : null;
    }

    public void setSelectedItem(Object label) {
        // On a copy, the label counts only if the copy accepts it; otherwise any label is kept
        // once the value has a constraint.
        if (value != null && label != null && (copy ? value.selectLabel(label) : value.getConstraint() != null)) {
            if (!copy) {
                selected = label;
            }
            fireContentsChanged(this, -1, -1);
        }
    }
}
