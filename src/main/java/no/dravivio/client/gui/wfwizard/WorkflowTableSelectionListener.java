/*
 * Copies the Id MOID of the selected table row into a workflow-engine attribute each time the
 * selection settles. The constructor registers the listener on the table's selection model, and
 * cleanUp removes it again.
 */
package no.dravivio.client.gui.wfwizard;

import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.common.ICleanUp;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.mgt.MOID;

public class WorkflowTableSelectionListener implements ListSelectionListener,
        ICleanUp
{
    private AxxTable table;
    private WFEngine engine;
    private String attribute;

    
    public WorkflowTableSelectionListener(AxxTable table, WFEngine engine,
            String attribute)
    {
        this.table = table;
        this.engine = engine;
        this.attribute = attribute;
        table.getSelectionModel().addListSelectionListener(this);
    }

    
    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // Events still adjusting (for example during a mouse drag) are skipped, so the engine is
        // written once per finished selection, and only when the table uses a WorkflowTableModel.
        if (!e.getValueIsAdjusting() && table.getModel() instanceof WorkflowTableModel)
        {
            WorkflowTableModel model = (WorkflowTableModel)table.getModel();
            Map data = model.getRow(table.getSelectedRow());
            MOID id = (MOID)data.get(WorkflowTableModel.ID);
            engine.set(attribute, id);
        }
    }


    /**
     * @see no.dravivio.common.ICleanUp#cleanUp()
     */
    public void cleanUp()
    {
        table.getSelectionModel().removeListSelectionListener(this);
    }
}
