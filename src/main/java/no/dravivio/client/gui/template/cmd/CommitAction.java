/*
 * Save command bound to control S that writes through the IDbOperations held by the application
 * context.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IDbOperations;
import no.dravivio.client.lang.CommonConstants;

public class CommitAction extends AxxAction implements CommonConstants {

    public CommitAction() {
        super("Commit", "$SAVE", "Save.gif", "$SAVE_DESCR", "control S", "$SAVE_MNEMONIC");
    }

    @Override
    public Class[] getPluginBindings() {
        return new Class[]{IDbOperations.class};
    }

    public AxxResult execute(AxxParam p) {
        IDbOperations app = appContext.get(IDbOperations.class);
        app.save();
        return AxxResult.OK;
    }

    /**
     * Empty parameter type; execute never reads its argument, so any AxxParam works as well.
     */
    public static class CommitParam extends AxxParam {

    }
}
