/*
 * Command that clears the current selection through the ISelectOperations found in the application
 * context, returning OK without reading the parameter.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.ISelectOperations;

public class ClearSelectionAction extends AxxAction {

    private static final long serialVersionUID = -4848659933878783612L;

    public ClearSelectionAction() {
        // The default setup has no icon and no accelerator.
        super("ClearSelection", "$CLEAR_SELECTION", null, "$CLEAR_SELECTION_DESCR", null, "$CLEAR_SELECTION_MNEMONIC");
    }

    /**
     * Lets callers reuse the same clearing behaviour under another id, labels and keys; here the
     * mnemonic is a char rather than a "$"-prefixed key string.
     */
    public ClearSelectionAction(String id, String name, String iconFileName, String description, String accelerator, char mnemonic) {
        super(id, name, iconFileName, description, accelerator, mnemonic);
    }

    public AxxResult execute(AxxParam p) {
        ISelectOperations c = appContext.get(ISelectOperations.class);
        c.clearSelection();
        return OK;
    }
}
