/*
 * Command that disposes the desktop window of the application context; its label, description and
 * mnemonic depend on the application class the context runs.
 */
package no.dravivio.client.gui.template.cmd;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;

public class CloseAction extends AxxAction implements CommonConstants {

    public CloseAction() {
        // The mnemonic starts as "$EXIT_MNEMONIC" and is replaced once setApplicationContext runs.
        super("Close", "$CLOSE", null, "$CLOSE_DESCR", "alt F4", "$EXIT_MNEMONIC");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        super.setApplicationContext(applicationContext);
        // The check uses equals, so only exactly Desktop counts, not a subclass; any other
        // application class, for example an editor, gets "$CLOSE" and "$CLOSE_MNEMONIC".
        boolean isDesktop = applicationContext.getApplicationClass().equals(Desktop.class);
        setName(isDesktop ? "$EXIT" : "$CLOSE");
        setDescription(isDesktop ? "$EXIT" : "$CLOSE");
        setMnemonic(isDesktop ? "$EXIT_MNEMONIC" : "$CLOSE_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        DesktopWindow d = appContext.getDesktopWindow();
        d.dispose();
        return OK;
    }
}
