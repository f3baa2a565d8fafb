package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import no.dravivio.client.gui.AxxMOIDEnumComboBoxModel;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.im.common.wfm.WFEngine;

public class WorkflowComboBoxMOIDEnum extends JComboBox
{
    /**
     * Clone of the value last fetched or written; it is the baseline for telling a real change
     * from a repeated choice.
     */
    private AxxMOIDEnum enumeration;
    private WFEngine mgr;
    private String id;
    private AxxMOIDEnumComboBoxModel model = (AxxMOIDEnumComboBoxModel) getModel();
    private OpThread opThread;
    private Object context;

    /**
     * One static listener for all instances, which finds its box through the event source.
     */
    private static final ActionListener actionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            final WorkflowComboBoxMOIDEnum combo = (WorkflowComboBoxMOIDEnum) e.getSource();
            OpThread opThread = combo.getOpThread();
            // A queued operation runs the write off the event thread and after any writes queued
            // before it.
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

    public WorkflowComboBoxMOIDEnum(WFEngine mgr, String attId)
    {
        this(mgr, attId, null);
    }

    public WorkflowComboBoxMOIDEnum(WFEngine mgr, String attId, OpThread op)
    {
        super(new AxxMOIDEnumComboBoxModel(true));
        this.mgr = mgr;
        id = attId;
        opThread = op;
        this.addActionListener(actionListener);
        // GUIMOIDRenderer replaces the default cell renderer for the entries.
        this.setRenderer(new GUIMOIDRenderer());
    }

    private OpThread getOpThread()
    {
        return opThread;
    }

    protected void handleAction()
    {
        try
        {
            AxxMOIDEnum newEnum = model.getEnum();
            // Requires a non-null value from an earlier fetch; without one the call throws and the
            // user gets the error dialog.
            if (enumeration.value() != newEnum.value())
            {
                if (context != null)
                    mgr.set(context, id, newEnum);
                else
                    mgr.set(id, newEnum);
                // Changed only after a successful set, so after a failure the same choice is still
                // seen as a change.
                this.enumeration.setValue(newEnum.value());
            }
        }
        catch(Throwable t)
        {
            String msg = "Unable to set attribute ";
            DesktopWindow app = DesktopWindow.getDesktopWindow(this);
            Logger.getLogger().warn(msg, t);
            app.getApplicationContext().showExceptionDialog(msg + id, t);
        }
    }

    public void fetch()
    {
        try
        {
            // The model gets the object as read, and this field then keeps its own clone of it.
            enumeration = (AxxMOIDEnum) mgr.get(context, id);
            model.setEnum(enumeration);
            if (enumeration != null)
                enumeration = (AxxMOIDEnum) enumeration.clone();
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
        // True when the model holds no entries at all.
        return model.getSize() == 0;
    }
}
