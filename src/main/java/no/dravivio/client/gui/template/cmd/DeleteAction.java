/*
 * Delete command bound to the plain DELETE key: execute calls delete on the IEditOperations
 * registered in the application context and returns OK; the parameter is unused.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.lang.CommonConstants;

public class DeleteAction extends AxxAction implements CommonConstants {

    public DeleteAction() {
        super("Delete", "$DELETE", "Delete.png", "$DELETE_DESCR", "DELETE", "$DELETE_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        IEditOperations c = appContext.get(IEditOperations.class);
        c.delete();
        return OK;
    }
}
