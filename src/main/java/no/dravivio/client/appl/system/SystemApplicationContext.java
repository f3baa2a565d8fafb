/*
 * Registers the built-in System commands: when the framework calls initialize, seven actions are
 * added in order, from Execute through ReloadConfig, to a context named System whose second
 * constructor argument is null.
 */
package no.dravivio.client.appl.system;

import no.dravivio.client.appl.system.cmd.ReloadConfig;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.cmd.About;
import no.dravivio.client.gui.cmd.Execute;
import no.dravivio.client.gui.cmd.GcAction;
import no.dravivio.client.gui.cmd.Log;
import no.dravivio.client.gui.cmd.Message;
import no.dravivio.client.gui.cmd.SetEnv;

public class SystemApplicationContext extends ApplicationContext {

	public SystemApplicationContext() {
		super("System",null);
	}

	public void initialize() {
		add(new Execute());
		add(new About());
		add(new GcAction());
		add(new SetEnv());
		add(new Log());
		add(new Message());
		add(new ReloadConfig());
	}

}
