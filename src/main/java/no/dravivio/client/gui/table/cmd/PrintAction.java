package no.dravivio.client.gui.table.cmd;

import javax.swing.JTable;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.EnvironmentException;

/**
 * This command that will print the AxxTable. Only works with AxxTable implementations that
 * set the "TableForPrinting" data on the ApplicationContext.
 */
public class PrintAction extends AxxAction implements CommonConstants {
    public static final String TABLE = "TableForPrinting";

    public PrintAction() {
        super("Print", "$PRINT", "Print.gif", "$PRINT_TABLE_DESCR", "control P", "$PRINT_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        // The table comes from the application context under TABLE, so this only works after some
        // table has stored itself there.
        JTable table = (JTable) appContext.get(TABLE);
        try {
            table.print();
        } catch (Throwable t) {
            String msg = "Printing failed";
            Logger.getLogger().error(msg, new EnvironmentException(msg, t));
        }
        return OK;
    }

}
