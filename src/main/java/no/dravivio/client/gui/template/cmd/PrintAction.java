/*
 * Print command bound to control P: execute calls print on the IPrintOperations held by the
 * application context and returns OK; its description uses the "$PRINT_TABLE_DESCR" key.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IPrintOperations;
import no.dravivio.client.lang.CommonConstants;

public class PrintAction extends AxxAction implements CommonConstants {

    public PrintAction() {
        super("Print", "$PRINT", "Print.gif", "$PRINT_TABLE_DESCR", "control P", "$PRINT_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        IPrintOperations c = appContext.get(IPrintOperations.class);
        c.print();
        return OK;
    }
}
