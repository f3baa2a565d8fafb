/*
 * Clipboard cut command bound to control X: execute looks up IClipboardOperations in the
 * application context, calls cut and returns OK; params is not read.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.lang.CommonConstants;

public class CutAction extends AxxAction implements CommonConstants {

    public CutAction() {
        super("Cut", "$CUT", "Cut.png", "$CUT_DESCR", "control X", "$CUT_MNEMONIC");
    }

    public AxxResult execute(AxxParam params) {
        IClipboardOperations c = appContext.get(IClipboardOperations.class);
        c.cut();
        return OK;
    }
}
