/*
 * Navigation command bound to alt HOME: execute fetches the INavigationOperations registered in
 * the application context and calls home on it; the parameter is not read.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.lang.CommonConstants;

public class HomeAction extends AxxAction implements CommonConstants {

    public HomeAction() {
        super("Home", "$HOME", "Home.gif", "$HOME_DESCR", "alt HOME", "$HOME_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        INavigationOperations nav = appContext.get(INavigationOperations.class);
        nav.home();
        return null;
    }
}
