/*
 * Back navigation command bound to alt LEFT: execute fetches whichever INavigationOperations the
 * application context holds, calls back on it and returns OK without checking any outcome or
 * reading the parameter.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.lang.CommonConstants;

public class BackAction extends AxxAction implements CommonConstants {

    public BackAction() {
        super("Back", "$BACK", "Back.gif", "$BACK_DESCR", "alt LEFT", "$BACK_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        INavigationOperations c = appContext.get(INavigationOperations.class);
        c.back();
        return OK;
    }
}
