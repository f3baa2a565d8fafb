package no.dravivio.client.gui.wfwizard.comps;

import javax.swing.JLabel;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.WFEngine;

public class WorkflowLabel extends JLabel
{
    private WFEngine mgr;
    private String id;
    private Object context;

    public WorkflowLabel(WFEngine mgr, String attId)
    {
        super();
        init(mgr, attId);
    }

    private void init(WFEngine mgr, String attId)
    {
        this.mgr = mgr;
        id = attId;
        this.setText("...");
    }
    public void fetch()
    {
        try
        {
            Object value = mgr.get(context, id);
            // A null attribute clears the text; a failed read keeps whatever was shown before,
            // including the placeholder.
            if (value != null)
            {
                // Enums show their label rather than their toString form.
                if (value instanceof AxxEnum)
                    this.setText(((AxxEnum)value).getLabel().trim());
                else
                    setText(value.toString().trim());
            }
            else
            {
                setText("");
            }
        }
        catch (Throwable t)
        {
            Logger.getLogger().warn("Unable to get value for " + id, t);
        }
    }
    public void setContext(Object context)
    {
        this.context = context;
    }

    public Object getContext()
    {
        return context;
    }
}
