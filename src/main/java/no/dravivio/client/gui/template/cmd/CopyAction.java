/*
 * Clipboard copy command bound to control C that delegates to the IClipboardOperations in the
 * application context.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.lang.CommonConstants;

public class CopyAction extends AxxAction implements CommonConstants {

    /**
     * Takes the description key so a caller can supply context-specific description text; all
     * other settings stay fixed.
     */
    public CopyAction(String description) {
        super("Copy", "$COPY", "Copy.gif", description, "control C", "$COPY_MNEMONIC");
    }

    public CopyAction() {
        // The default uses the "$COPY_DESCR" key.
        this("$COPY_DESCR");
    }

    public AxxResult execute(AxxParam p) {
        IClipboardOperations c = appContext.get(IClipboardOperations.class);
        c.copy();
        return OK;
    }
}
