/*
 * Removes alarms from the notification list in one of three modes chosen by RemoveParam. The modes
 * are the table's selected rows, every alarm, or an explicit comma-separated id list. Ids are read
 * from the table column whose name is stored under "index" in the application context and handed
 * to IAlarmOperations.removeAlarms. The table is repainted afterwards whatever the mode.
 */
package no.dravivio.client.appl.nl.cmd;

import javax.swing.JTable;

import no.dravivio.client.appl.nl.IAlarmOperations;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.TableHelper;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;

public class RemoveAction extends AxxAction implements NotificationListConstants
{
    private static final long serialVersionUID = 4738565683884465234L;
    private static final int MODE_SELECTED = 0;
    private static final int MODE_ALL = 1;
    private static final int MODE_LIST = 2;

    public RemoveAction()
    {
        super("Remove", "$NotificationList.REMOVE", "Remove.gif",
          "$NotificationList.REMOVE_DESCR", "DELETE",
          "$NotificationList.REMOVE_MNEMONIC");
    }

    public AxxResult execute(AxxParam params)
    {
        JTable table = appContext.get(JTable.class);
        IAlarmOperations handler = appContext.
          get(IAlarmOperations.class);
        // Names the column that holds each row's alarm id, which TableHelper uses to read the
        // selected ids.
        String index = (String)appContext.get("index");
        RemoveParam p = (RemoveParam)params;
        long ids[];
        switch (p.mode.value())
        {
            case MODE_SELECTED:
                if (MgtUtil.isLCT())
                {
                    // The "Clearable" column and false are passed along with the id column, so the
                    // ids depend on that column as well as on the selection.
                    ids = TableHelper.getSelectedLongValues(index, table,
                      "Clearable", new Boolean(false));
                    AxxTableModel tm = (AxxTableModel)table.getModel();
                    // In LCT mode the selected rows are also removed from the table model
                    // directly, after their ids have been read, because the removal changes the
                    // rows the selection refers to.
                    tm.removeRows(table.getSelectedRows());
                }
                else if (MgtUtil.isCraft())
                {
                    ids = TableHelper.getSelectedLongValues(index, table,
                      "Clearable", new Boolean(false));
                }
                else
                    ids = TableHelper.getSelectedLongValues(index, table);
                handler.removeAlarms(ids);
                break;
            case MODE_ALL:
                // A null id array is this mode's request to remove all alarms.
                handler.removeAlarms(null);
                break;
            case MODE_LIST:
                if (p.idList.value() != null)
                {
                    // The list is parsed with AckAction's parser, and a null list removes nothing.
                    ids = AckAction.toArray(p.idList.value());
                    handler.removeAlarms(ids);
                }
                break;
        }
        // The repaint runs even when the mode value matches none of the cases and nothing was
        // removed.
        table.repaint();
        return OK;
    }

    public static class RemoveParam extends AxxParam
    {
        /**
         * The enum values 0, 1 and 2 must match the MODE_ constants that the switch in execute
         * tests.
         */
        public AxxEnum mode = AxxEnum.create(MODE_SELECTED,
          "selected(0)|all(1)|list(2)", "Mode of ack");
        public AxxString idList = AxxString.create(null ,null, "Comma separated list of alarm ids");
    }
}
