package no.dravivio.client.gui.wfwizard.comps;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.client.gui.AxxEnumListModel;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.val.AxxObjectEnum;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.mgt.AttributeList;

public class WorkflowList extends JList
{
    private AxxObjectEnum oEnum;
    private OpThread opThread = new OpThread(getClass().getName(), 1);
    private WFEngine mgr;
    private String id;
    /**
     * Holds the AxxEnumListModel passed to super; the cast in the constructor shows that it is
     * assignable to DefaultListModel.
     */
    private DefaultListModel model;
    private Object context;

    public WorkflowList(WFEngine mgr, String attId)
    {
        this(mgr, attId, null);
    }

    public WorkflowList(WFEngine mgr, String attId, OpThread op)
    {
        super(new AxxEnumListModel());
        model = (AxxEnumListModel)getModel();
        this.mgr = mgr;
        id = attId;
        opThread = op;
        // selectionListener is declared further down, but as an instance field initializer it has
        // already run by this point, so a non-null listener is added.
        this.addListSelectionListener(selectionListener);
    }

    public Object getContext()
    {
        return context;
    }

    public String getId()
    {
        return id;
    }

    public WFEngine getMgr()
    {
        return mgr;
    }

    public AxxObjectEnum getOEnum()
    {
        return oEnum;
    }

    public OpThread getOpThread()
    {
        return opThread;
    }

    protected void handleAction()
    {
        try
        {
            int i = this.getSelectedIndex();
            // Index -1 means nothing is selected, for example after fetch has emptied the list;
            // then nothing is written.
            if (i > -1)
            {
                // Each element must be an AttributeList; any other type throws and only its
                // message is logged.
                AttributeList att = (AttributeList)model.get(i);
                if (context != null)
                mgr.set(context, id, att);
                else
                    mgr.set(id, att);
            }
        }
        catch(Throwable t)
        {
            Logger.getLogger().error("Unable to set attribute: " + t.getMessage());
        }
    }
    public void fetch()
    {
        try
        {
            Object o = mgr.get(context, id);
            // A null or non-array result keeps the old contents, while an empty array empties the
            // list.
            if (o != null && o instanceof Object[])
            {
                model.removeAllElements();
                Object[] oList = (Object[])o;
                if (oList.length > 0)
                {
                    for (int counter = 0; counter < oList.length; counter++)
                    {
                        model.addElement(oList[counter]);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            Logger.getLogger().warn("Unable to get value for " + id, t);
        }
    }

    private ListSelectionListener selectionListener = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            final WorkflowList wfList = (WorkflowList) e.getSource();
            // The write is queued on the given OpThread, which its owner starts and ends.
            if (opThread != null)
            {
                opThread.addOp(new Operation() {
                    public Object execute()
                    {
                        wfList.handleAction();
                        return null;
                    }
                });
            }
            else
            {
                wfList.handleAction();
            }
        }
    };

}
