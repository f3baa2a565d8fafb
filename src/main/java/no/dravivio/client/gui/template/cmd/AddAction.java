/*
 * Add command bound to control N: execute fetches the IEditOperations registered in the
 * application context, calls add on it and returns OK without reading the parameter.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.lang.CommonConstants;

public class AddAction extends AxxAction implements CommonConstants {

    public AddAction() {
        super("Add", "$ADD", "AddRow.png", "$ADD_DESCR", "control N", "$ADD_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        IEditOperations c = appContext.get(IEditOperations.class);
        c.add();
        return OK;
    }
}
