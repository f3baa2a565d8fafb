/*
 * Forward navigation command, the counterpart of BackAction: execute calls forward on the
 * INavigationOperations in the application context and returns OK; bound to alt RIGHT.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.lang.CommonConstants;

public class ForwardAction extends AxxAction implements CommonConstants {

    public ForwardAction() {
        super("Forward", "$FORWARD", "Forward.gif", "$FORWARD_DESCR", "alt RIGHT", "$FORWARD_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        INavigationOperations c = appContext.get(INavigationOperations.class);
        c.forward();
        return OK;
    }
}
