package no.dravivio.client.appl.objectviewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;

public class ChildrenTableModel extends AxxTableModel
{
    private static final long serialVersionUID = -4299028951302800944L;
    private static final String ID = "Id";
    private boolean askForRule = true;

    private PropertyChangeListener ruleListener = new PropertyChangeListener()
    {
        /**
        * This method gets called when a bound property is changed.
        * @param event A PropertyChangeEvent object describing the event source
        *          and the property that has changed.
        */
        public void propertyChange(PropertyChangeEvent event)
        {
            String name = event.getPropertyName();
            Object id = event.getSource();
            // The event source is either a row index (Integer) or the row's MOID; in the MOID case
            // any MOID equal to the row's matches.
            int index = id instanceof Integer ? ((Integer)id).intValue() :
              ChildrenTableModel.this.indexOf((MOID)id);
            Object newValue = event.getNewValue();
            if (event instanceof AttributeValueChangeEvent)
            {
                if (index != -1)
                {
                    // Add monitoring is switched off while the rule-driven value is written and
                    // then restored to its previous state. This value still goes through
                    // setValueAt, so the rule is evaluated again for the row.
                    boolean wasMonitoringAdd = isMonitoringAdd();
                    setMonitorAdd(false);
                    setValueAt(newValue, name, index);
                    setMonitorAdd(wasMonitoringAdd);
                }
            }
            else if (event instanceof AttributeStateChangeEvent)
            {
                // State events carry a Boolean new value, and constraints are replaced only when
                // the value actually changes.
                PropertyConstraint pc = getPropertyConstraint(id, name);
                if (pc != null)
                {
                    pc = pc.clone();     // in order to compare state
                    boolean nv = ((Boolean)newValue).booleanValue();
                    if (nv != pc.isEnabled())
                    {
                        pc.setEnabled(nv);
                        setRowConstraints(id, event.getPropertyName(), pc);
                    }
                }
            }
            else if (event instanceof AccessibilityStateChangeEvent)
            {
                PropertyConstraint pc = getPropertyConstraint(id, name);
                if (pc != null)
                {
                    pc = pc.clone();     // in order to compare state
                    boolean nv = ((Boolean)newValue).booleanValue();
                    if (nv != pc.isEditable())
                    {
                        pc.setEditable(nv);
                        setRowConstraints(id, event.getPropertyName(), pc);
                    }
                }
            }
        }
    };

    /**
     * Add new data row
     * @param row Row data
     * @param viewIndex Index of the added row in associated JTable.
     * @return Index in the model for the added row.
     */
    public int add(Map row, int viewIndex)
    {
        int result = super.add(row, viewIndex);
        // The business rule is looked up once, from the Id of the first added row. The flag is
        // cleared before the lookup, so a failure is swallowed and never retried, and rule stays
        // unset.
        if (askForRule)
        {
            try
            {
                askForRule = false;
                Object id = row.get(ID);
                rule = MgtUtil.getInstance().getBusinessRule((MOID)id);
                rule.addPropertyChangeListener(ruleListener);
            } catch (Throwable t) {}
        }
        return result;
    }

    public boolean setValueAt(Object value, String columnId, int rowIndex)
    {
        boolean result = super.setValueAt(value, columnId, rowIndex);
        if (rule != null)
        {
            Object id = ((Map)data.get(rowIndex)).get(ID);
            // A row without an Id is identified to the rule by its index, and the listener maps an
            // Integer source straight back to that index.
            if (id == null)
                id = new Integer(rowIndex);
            rule.evaluate(id, ConvUtil.toAttributeList((Map)data.get(rowIndex)),
              this, new Integer(rowIndex));
        }
        return result;
    }

    /**
     * Finds the row whose id equals the given MOID.
     */
    protected int indexOf(MOID moid)
    {
        int num = data.size();
        for (int i = 0; i < num; i++)
        {
            Map row = (Map)data.get(i);
            Object id = row.get(ID);
            if (moid == null ? id == null : moid.equals(id))
                return i;
        }
        return -1;
    }
}
