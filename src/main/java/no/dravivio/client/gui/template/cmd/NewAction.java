/*
 * Starts a new document after giving the user a chance to keep unsaved changes. execute runs the
 * shared hasChangedCheckWithSave guard, which OpenAction also uses, and calls newaction on the
 * IDocumentOperations only when the guard returns true.
 */
package no.dravivio.client.gui.template.cmd;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IDocumentOperations;
import no.dravivio.client.lang.CommonConstants;

public class NewAction extends AxxAction implements CommonConstants {

    public NewAction() {
        super("New", "$NEW", "New.gif", "$NEW_DESCR", "control N", "$NEW_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        IDocumentOperations c = appContext.get(IDocumentOperations.class);
        if (hasChangedCheckWithSave(appContext)) {
            c.newaction();
        }
        return OK;
    }

    /**
     * Returns true when the current document may be replaced: the "changed" flag is missing or
     * false, the user saves with an OK result, declines saving, or confirms the plain prompt;
     * returns false on cancel, on closing the dialog, or when Save does not report OK.
     */
    public static boolean hasChangedCheckWithSave(ApplicationContext appContext) {
        Boolean changed = (Boolean) appContext.get("changed");
        String title = appContext.getDesktopWindow().getTitle();
        // check if document has changed            
        if (changed != null && changed) {
            AxxAction saveAction = appContext.getAction("Save");
            // The three-way save prompt appears only if an action with id "Save" is registered;
            // otherwise the user just confirms losing the changes, and any answer but Yes aborts.
            if (saveAction != null) {
                int result = JOptionPane.showConfirmDialog(
                        appContext.getComponent(),
                        "The document has changed.\nDo you want to save the changes?", title, JOptionPane.YES_NO_CANCEL_OPTION);
                // Choosing No skips both branches and reaches return true, so the changes are
                // dropped.
                if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                    return false;
                } else if (result == JOptionPane.YES_OPTION) {
                    // The caller only goes ahead if the save action reports success.
                    if (!OK.equals(saveAction.execute(new SaveAction.SaveParam()))) {
                        return false;
                    }
                }
            } else {
                int result = JOptionPane.showConfirmDialog(appContext.getComponent(), "The document has changed.\nAre you sure?", title, JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
        }
        return true;
    }
}
