/*
 * Application context named "Desktop" and bound to the Desktop class. Its initialize method
 * registers the context's commands with add.
 */
package no.dravivio.client.appl.desktop;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.cmd.Broadcast;
import no.dravivio.client.gui.cmd.Execute;
import no.dravivio.client.gui.cmd.Log;
import no.dravivio.client.gui.cmd.Message;
import no.dravivio.client.gui.cmd.Reconnect;
import no.dravivio.client.gui.template.cmd.CloseAction;
import no.dravivio.client.util.MgtUtil;

/**
 * DesktopApplicationContext
 */
public class DesktopApplicationContext extends ApplicationContext {

    /**
     * Constructor.
     */
    public DesktopApplicationContext() {
        super("Desktop", Desktop.class);
    }

    /**
     * Create commands for this application context
     */
    public void initialize() {
        // Reconnect is registered only when MgtUtil.isCraft() is true. It is added before the
        // close, broadcast, execute, message and log commands.
        if( MgtUtil.isCraft())
            add(new Reconnect());

        add(new CloseAction());

        add(new Broadcast());
        add(new Execute());
        add(new Message());
        add(new Log());
    }
}
