/*
 * Keeps the FollowMspStatus form node in step with the row selected in the ManagementDCC table.
 * installHandler finds the table element through the model's ManagementDCC node and registers a
 * selection listener on its Swing table. When a selection settles on a row whose DccMode value is
 * 2 and which has an operational status, the listener reads the FollowMspStatus attribute of that
 * row's IpDccConfiguration object through MgtUtil. It then writes the value to the node on the
 * event thread. uninstallHandler does nothing, so the listener stays on the table.
 */
package no.dravivio.client.gui.forms.handlers;

import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormHandler;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.gui.forms.elements.models.IpInterfaceTableModel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;

/**
 * Handler that updates the FollowMspStatus node when a row is selected in the
 * ManagementDCC table.
 */
public class ManagementDccHandler implements IFormHandler {
    private static final String TABLE = "ManagementDCC";

    private AxxFormModel formModel;
    private Table dccTable;
    private AxxTable table;

    private AxxFormNode node;
    private AxxFormContainer thisForm;

    public void uninstallHandler(ApplicationContext appContext,
            AxxFormContainer form) {
    }

    public void installHandler(ApplicationContext appContext,
            AxxFormContainer form) {
        thisForm = form;
        formModel = form.getModel();
        node = formModel.getNode(TABLE);
        // The cast requires the element rendered for the ManagementDCC node to be a Table.
        dccTable = (Table) thisForm.getElement(node);
        table = dccTable.getTable();
        table.getSelectionModel().addListSelectionListener(
                new ManagementDccListSelectionListener());
    }

    private class ManagementDccListSelectionListener implements
            ListSelectionListener {

        /**
         * Keys into the row map returned by the table model; the operational-status key contains a
         * space, unlike the others.
         */
        private static final String MODE = "DccMode";
        private static final String FOLLOW_MSP_STATUS = "FollowMspStatus";
        private static final String IP_DCC_CONFIG = "IpDccConfiguration";
        private static final String OPERATIONAL_STATUS = "Operational Status";

        @SuppressWarnings("unchecked")
        public void valueChanged(ListSelectionEvent e) {
            // Skips the interim events sent while the selection is still changing, so the
            // attribute is read once per settled selection.
            if (!e.getValueIsAdjusting()) {
                // Get the model and find which row is selected
                IpInterfaceTableModel tableModel = (IpInterfaceTableModel) table
                        .getModel();
                // A value of -1 means no row is selected, for example after the selection is
                // cleared, and then nothing is updated.
                int index = table.getSelectedRow();

                if (index != -1) {
                    Map row = tableModel.getRow(index);
                    AxxEnum mode = (AxxEnum) row.get(MODE);

                    // Only rows with mode value 2 are handled
                    if (mode.value() == 2) {
                        // Get the MOID of the ipDccConfiguration object
                        AttRef attRef = (AttRef) row.get(IP_DCC_CONFIG);
                        // The row's IpDccConfiguration reference supplies the MOID whose
                        // FollowMspStatus attribute is read.
                        MOID moid = attRef.getMoid();
                        try {
                            // Only handle rows that have an operational status
                            final Object opstate = row.get(OPERATIONAL_STATUS);
                            if (opstate != null) {
                                // Get follow msp attribute
                                int msp = ((Integer) MgtUtil.getInstance()
                                        .getAttribute(moid, FOLLOW_MSP_STATUS))
                                        .intValue();

                                // Update the form node
                                final AxxFormNode node = formModel
                                        .getNode(FOLLOW_MSP_STATUS);
                                // The value is read on the listener's thread, but the node is set
                                // through invokeLater, so the change runs on the Swing event
                                // thread after this listener returns.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        node.setValue(msp);
                                    }
                                });
                            }
                        } catch (Exception e1) {
                            // Only the message is logged, and the node keeps its previous value.
                            Logger.getLogger().error(e1.getMessage());
                        }
                    }
                }
            }
        }
    }

}
