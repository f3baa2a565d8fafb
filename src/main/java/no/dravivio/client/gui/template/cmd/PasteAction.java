/*
 * Clipboard paste command bound to control V: execute fetches the IClipboardOperations registered
 * in the application context, calls paste on it and returns OK without reading the parameter.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IClipboardOperations;
import no.dravivio.client.lang.CommonConstants;

public class PasteAction extends AxxAction implements CommonConstants {

    public PasteAction() {
        super("Paste", "$PASTE", "Paste.gif", "$PASTE_DESCR", "control V", "$PASTE_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        IClipboardOperations c = appContext.get(IClipboardOperations.class);
        c.paste();
        return OK;
    }
}
