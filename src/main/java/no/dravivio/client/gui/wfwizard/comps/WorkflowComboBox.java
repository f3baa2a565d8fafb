package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.wfm.WFEngine;

public class WorkflowComboBox extends JComboBox
{
    /**
     * Clone of the value last fetched or written, compared with the model's selection so that
     * unchanged choices are not written again.
     */
    protected AxxEnum enumeration;
    private WFEngine mgr;
    private String id;
    protected AxxEnumComboBoxModel model = (AxxEnumComboBoxModel) getModel();
    private OpThread opThread;
    private Object context;

    /**
     * Shared by every instance; the event source tells which box fired.
     */
    private static final ActionListener actionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            final WorkflowComboBox combo = (WorkflowComboBox) e.getSource();
            OpThread opThread = combo.getOpThread();
            // With an OpThread, the engine write leaves the event thread and runs later in queue
            // order; without one, it runs at once on the caller's thread.
            if (opThread != null)
            {
                opThread.addOp(new Operation() {
                    public Object execute()
                    {
                        combo.handleAction();
                        return null;
                    }
                });
            }
            else
            {
                combo.handleAction();
            }                        
        }
    };

    public WorkflowComboBox(WFEngine mgr, String attId)
    {
        this(mgr, attId, null);
    }

    public WorkflowComboBox(WFEngine mgr, String attId, OpThread op)
    {
        super(new AxxEnumComboBoxModel(true));
        this.mgr = mgr;
        id = attId;
        opThread = op;
        this.addActionListener(actionListener);
    }

    private OpThread getOpThread()
    {
        return opThread;
    }

    protected void handleAction()
    {
        try
        {
            AxxEnum newEnum = model.getEnum();
            // Needs an earlier fetch that returned non-null; otherwise this dereference throws and
            // ends in the dialog below.
            if (enumeration.value() != newEnum.value())
            {
                if (context != null)
                    mgr.set(context, id, newEnum);
                else
                    mgr.set(id, newEnum);
                // Updated only after set returns, so a failed write keeps the old value and
                // choosing the same item again is tried again.
                this.enumeration.setValue(newEnum.value());
            }
        }
        catch(Throwable t)
        {
            String msg = "Unable to set attribute ";
            DesktopWindow app = DesktopWindow.getDesktopWindow(this);
            Logger.getLogger().warn(msg, t);
            // Besides the log entry, the user sees a dialog that names the attribute.
            app.getApplicationContext().showExceptionDialog(msg + id, t);
        }
    }

    public void fetch()
    {
        try
        {
            // The object read is handed to the model before the clone is taken, so the model and
            // this field hold separate instances afterwards.
            enumeration = (AxxEnum) mgr.get(context, id);
            model.setEnum(enumeration);
            if (enumeration != null)
                enumeration = (AxxEnum) enumeration.clone();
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
    public boolean isEmpty()
    {
        // Empty means the model has no choices, not that no value was fetched.
        return model.getSize() == 0;
    }
    public Object getContext()
    {
        return context;
    }
    public String getId()
    {
        return id;
    }
    public WFEngine getEngine()
    {
        return mgr;
    }
    protected Object getValue()
    {
        return enumeration;
    }
}
