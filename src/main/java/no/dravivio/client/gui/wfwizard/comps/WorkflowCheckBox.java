package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import no.dravivio.client.gui.AxxCheckBox;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.common.wfm.WFEngine;

public class WorkflowCheckBox extends AxxCheckBox
{
    /**
     * Enum values for checked and unchecked. With the defaults, checking stores 1 and unchecking
     * stores 2; fetch ticks the box only for 1, so a stored 3 shows unchecked.
     */
    private int         TRUE = 1;
    private int         FALSE = 2;
    /**
     * String pair for AxxStringEnum attributes; fetch ticks the box only when the stored string
     * exactly equals TRUE_STRING.
     */
    private String      TRUE_STRING = "";
    private String      FALSE_STRING = "";
    private WFEngine    mgr;
    private String      id;
    private Object      value;
    private Object      context;

    /**
     * One static listener serves every instance by casting the event source back to its box.
     */
    private static final ActionListener actionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            ((WorkflowCheckBox) e.getSource()).handleAction();
        }
    };

    public WorkflowCheckBox(WFEngine mgr, Class moClass, String attId)
    {
        this.mgr = mgr;
        id = attId;
        addActionListener(actionListener);
    }

    public WorkflowCheckBox(WFEngine mgr, Class moClass, String attId, String text)
    {
        super(text);
        this.mgr = mgr;
        id = attId;
        addActionListener(actionListener);
    }

    public void setTrueFalse(int trueValue, int falseValue)
    {
        FALSE = falseValue;
        TRUE = trueValue;
    }

    public void setTrueFalseStringValues(String trueValue, String falseValue)
    {
        TRUE_STRING = trueValue;
        FALSE_STRING = falseValue;
    }

    /**
     * The type of the value stored by the last fetch picks the branch, so fetch must run first;
     * any failure is logged as a warning and not rethrown.
     */
    public void handleAction()
    {
        try
        {
            boolean b = isSelected();
            if (value instanceof AxxEnum)
            {
                ((AxxEnum) value).setValue((b) ? TRUE : FALSE);
                if (context != null)
                    mgr.set(context, id, value);
                else
                    mgr.set(id, value);
            }
            else if (value instanceof Boolean)
            {
                // A Boolean cannot be changed, so a fresh one is sent and value still holds the
                // object fetched earlier.
                if (context != null)
                    mgr.set(context, id, (b) ? Boolean.TRUE : Boolean.FALSE);
                else
                    mgr.set(id, (b) ? Boolean.TRUE : Boolean.FALSE);
            }
            else if (value instanceof AxxStringEnum)
            {
                AxxStringEnum en = (AxxStringEnum) value;
                // Unchecking writes FALSE_STRING, even when the stored string matched neither
                // string of the pair.
                if (b)
                    en.setValue(TRUE_STRING);
                else
                    en.setValue(FALSE_STRING);
                if (context != null)
                    mgr.set(context, id, value);
                else
                    mgr.set(id, value);
            }
            else
            {
                Logger.getLogger().warn("WorkflowCheckBox: unsupported type " + value.getClass().getName());
            }
        }
        catch(Throwable t)
        {
            Logger.getLogger().warn("Unable to set attribute " + id, t);
        }
    }
    public void fetch()
    {
        try
        {
            // Always reads through the context form, even when context is null, while handleAction
            // switches to the two-argument set in that case.
            value = mgr.get(context, id);
            // A value of any other type replaces value but leaves the box's state as it was.
            if (value instanceof AxxEnum)
            {
                AxxEnum en = (AxxEnum) value;
                setSelected(en.value() == TRUE);
            }
            else if (value instanceof Boolean)
            {
                Boolean bool = (Boolean) value;
                setSelected(bool.booleanValue());
            }
            else if (value instanceof AxxStringEnum)
            {
                AxxStringEnum en = (AxxStringEnum) value;
                String v = (String) en.getValue();
                // A null string throws here; the error is logged and the box keeps its state.
                setSelected(v.equals(TRUE_STRING));
            }
        }
        catch (Throwable t)
        {
            Logger.getLogger().warn("Unable to get value for " + id, t);
        }
    }
    public boolean isEmpty()
    {
        // True until a fetch has returned a non-null value.
        return value == null;
    }
    public void setContext(Object context)
    {
        this.context = context;
    }
    public Object getContext()
    {
        return context;
    }
    public String getId()
    {
        return id;
    }
    public Object getValue()
    {
        return value;
    }
}
