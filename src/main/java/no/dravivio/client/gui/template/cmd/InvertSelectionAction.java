/*
 * Selection command with no icon and no accelerator: execute calls invertSelection on the
 * ISelectOperations held by the application context and returns OK without reading the parameter.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.lang.CommonConstants;

public class InvertSelectionAction extends AxxAction implements CommonConstants {

    public InvertSelectionAction() {
        super("InvertSelection", "$INVERT_SELECTION", null, "$INVERT_SELECTION_DESCR", null, "$INVERT_SELECTION_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        ISelectOperations c = appContext.get(ISelectOperations.class);
        c.invertSelection();
        return OK;
    }
}
