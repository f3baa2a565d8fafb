/*
 * Opens the find dialog of whichever IFindOperations the application context holds; its name,
 * description and mnemonic use "$TextEditor."-prefixed keys rather than the common ones.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.appl.tedit.TextEditorConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFindOperations;

public class FindAction extends AxxAction implements TextEditorConstants {

    private static final long serialVersionUID = 3115820034799038265L;

    public FindAction() {
        super("Find", "$TextEditor.FIND", "Find.gif", "$TextEditor.FIND_DESCR", "control F", "$TextEditor.FIND_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        // No search is run here; FindNextAction, bound to F3, runs the next search.
        IFindOperations c = appContext.get(IFindOperations.class);
        c.openFindDialog();
        return OK;
    }
}
