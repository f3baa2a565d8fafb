/*
 * Starts a local XML-RPC server on the first free port from 3200 to 3230 and adds the
 * application's crosslaunch plugin as the handler for the application name. It then registers with
 * the instance manager. Under the LCTClient profile startup does nothing beyond returning.
 * Shutdown deregisters the plugin and stops the server.
 */
package no.dravivio.client.startup;

import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.rpc.XMLRPCServer;
import no.dravivio.common.xlaunch.ArgumentParser;
import no.dravivio.common.xlaunch.XLaunchPlugin;
import no.dravivio.common.xlaunch.XLaunchPluginFactory;

/**
 * Provides cross-launch functionality using XML-RPC
 */
public class CrossLaunchService
extends DefaultBaseService {
	private static Logger log = Logger.getLogger();
	private XMLRPCServer rpcserver;
	private XLaunchPlugin plugin;

	public CrossLaunchService() {
	}

	public void init(Properties properties) {
		super.init(properties);
	}

	public void startup() {
		if (ApplicationRunner.getCurrentProfile().getName().equals("LCTClient"))
		return;

		Properties args = ApplicationRunner.getCommandLineProperties();

		rpcserver = new XMLRPCServer(3200, 3230);

		rpcserver.start();

		// Give it some time to come up...

		while (!rpcserver.isRunning()) {
			try {
				Thread.sleep(100L);
			}
			catch (Exception ignore) {
			}
		}

		// Stored in the shared command-line properties before they are passed to register, so the
		// registration carries this server's location.
		args.put("localServerLocation", rpcserver.getLocation());
		String appName = ArgumentParser.getApplicationName(args);
		plugin = XLaunchPluginFactory.getInstance().getPlugin(appName);
		if (plugin == null) {
			log.debug("Cannot load XLaunchPlugin for application " + appName);
		}
		else {
			plugin.setApplication(this);
			rpcserver.addHandler(appName, plugin);
			// Register myself to instancemanager
			if (!plugin.register(args)) {
				log.debug("Unable to register with InstanceManager. XLaunch-capabilities disabled.");
				rpcserver.shutdown();
			}
		}
		super.startup();
	}

	public void shutdown() {
		super.shutdown();
		if (plugin != null) {
			plugin.deregister(ApplicationRunner.getCommandLineProperties());
		}
		// rpcserver is still null when startup returned early under LCTClient.
		if (rpcserver != null)
		rpcserver.shutdown();
	}

}
