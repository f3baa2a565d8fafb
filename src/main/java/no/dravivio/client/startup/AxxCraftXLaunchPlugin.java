package no.dravivio.client.startup;

import no.dravivio.common.xlaunch.ArgumentParser;

public class AxxCraftXLaunchPlugin extends ClientXLaunchPlugin {
	private AxxCraftArgumentParser parser;

	public AxxCraftXLaunchPlugin() {
	}

	/**
	 * Client side handling of argument parsing. The parser is created on first use.
	 */
	public ArgumentParser getArgumentParser() {
		// Every call after the first returns the same parser instance.
		if (parser == null) {
			parser = new AxxCraftArgumentParser();
		}
		return parser;
	}

	/**
	 * The application object passed in is not kept.
	 */
	public void setApplication(Object a) {
	}

}
