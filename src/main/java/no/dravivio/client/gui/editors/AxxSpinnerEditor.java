/*
 * Edits AxxStepInteger and AxxStepDouble values with a NumberSpinnerComboBox, usable as a table
 * cell editor or a form editor. setValue stores the value and rebuilds the spinner model from the
 * value's constraint, and getCellEditorValue writes the spinner's number into a clone of that
 * stored value. Action listeners are registered both on the combo and in the inherited
 * listenerList that fireActionPerformed walks.
 */
package no.dravivio.client.gui.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.spinner.AxxSpinnerNumberOutOfRangeModel;
import no.dravivio.client.gui.spinner.NumberSpinnerComboBox;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.common.val.AxxDoubleStepConstraint;
import no.dravivio.common.val.AxxIntStepConstraint;
import no.dravivio.common.val.AxxStepDouble;
import no.dravivio.common.val.AxxStepInteger;

public class AxxSpinnerEditor extends AxxTableRendererEditor implements IFormEditor {

    private NumberSpinnerComboBox combo;
    private Object value;
    /**
     * The inset border is applied on the first table use only; form use never sets it.
     */
    private boolean initialize = true;

    public AxxSpinnerEditor() {
        combo = new NumberSpinnerComboBox();
    }

    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column) {
        if (initialize) {
            combo.setBorder(new LineBorderInset(new Insets(1,6,1,1)));
            initialize = false;
        }
        setValue(value);
        return combo;
    }

    public Object getCellEditorValue() {
        // The original value stays untouched until the caller takes the clone; values of any other
        // type, or null, give null.
        if (value instanceof AxxStepInteger) {
            AxxStepInteger clone = (AxxStepInteger)((AxxStepInteger)value).clone();
            Number val = combo.getValue();
            clone.setValue(val);
            return clone;
        } else if (value instanceof AxxStepDouble) {
            AxxStepDouble clone = (AxxStepDouble)((AxxStepDouble)value).clone();
            Number val = combo.getValue();
            clone.setValue(val);
            return clone;
        }
        return null;
    }

    private void setValue(Object value) {
        this.value = value;
        if (value instanceof AxxStepInteger) {
            AxxStepInteger stepInteger = (AxxStepInteger)value;
            // Integers are held as Long, with min, max and step taken from the constraint. If the
            // cast or a call throws, for example when getConstraint returns null, the catch only
            // sets the value on the current model, which keeps its previous bounds and step.
            try {
                AxxIntStepConstraint c = (AxxIntStepConstraint)stepInteger.getConstraint();
                Number v = new Long(stepInteger.value());
                Comparable min = new Long(c.getMinValue());
                Comparable max = new Long(c.getMaxValue());
                Number step = new Long(c.getStepSize());
                combo.setNumberModel(new AxxSpinnerNumberOutOfRangeModel(v, min, max, step));
            } catch (Throwable t) {
                SpinnerNumberModel model = combo.getNumberModel();
                model.setValue(new Long(stepInteger.value()));
            }

        } else if (value instanceof AxxStepDouble) {
            AxxStepDouble stepDouble = (AxxStepDouble)value;
            try {
                AxxDoubleStepConstraint c = (AxxDoubleStepConstraint)stepDouble.getConstraint();
                // getValue must return a Double here, or the cast throws and the fallback below
                // sets the value alone.
                Number v = (Double)stepDouble.getValue();
                Comparable min = new Double(c.getMinValue());
                Comparable max = new Double(c.getMaxValue());
                Number step = new Double(c.getStepSize());
                combo.setNumberModel(new AxxSpinnerNumberOutOfRangeModel(v, min, max, step));
            } catch (Throwable t) {
                SpinnerNumberModel model = combo.getNumberModel();
                model.setValue(new Double(stepDouble.value()));
            }
        }
        // Repaint so the new value shows even when only the existing model's value changed.
        combo.repaint();
    }

    public void addActionListener(ActionListener l) {
        combo.addActionListener(l);
        // Listeners are also kept locally so fireActionPerformed can notify them with this editor
        // as the source.
        listenerList.add(ActionListener.class,l);
    }

    public void removeActionListener(ActionListener l) {
        combo.removeActionListener(l);
        listenerList.remove(ActionListener.class,l);
    }

    public JComponent getFormComponent( Component container, AxxFormModel model, AxxFormNode node, Object value) {
        setValue(value);
        return combo;
    }

    protected void fireActionPerformed() {
        Object[] list = listenerList.getListeners(ActionListener.class);
        ActionEvent e = new ActionEvent(this, 0, "ACTION_PERFORMED", 0);
        for (int i = 0; i < list.length;i++)
            ((ActionListener)list[i]).actionPerformed(e);
    }

    public void setForeground(Color fg) {
        super.setForeground(fg);
        combo.setForeground(fg);
    }

    /**
     * Only the combo is enabled or disabled; the superclass state is left as is.
     */
    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }

}
