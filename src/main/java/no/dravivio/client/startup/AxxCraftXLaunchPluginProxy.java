/*
 * Gives the instance manager's AxxCraft proxy the same argument parser class as the client plugin,
 * so both compute identical keys and launch commands.
 */
package no.dravivio.client.startup;

import no.dravivio.common.xlaunch.ArgumentParser;
import no.dravivio.common.xlaunch.XMLRPCXLaunchPluginProxy;

/**
 * Proxy for AxxCraft, used by instancemanager
 */
public class AxxCraftXLaunchPluginProxy extends XMLRPCXLaunchPluginProxy {
  
    AxxCraftArgumentParser parser = new AxxCraftArgumentParser();

    public ArgumentParser getArgumentParser() {
        return parser;
    }
    
}
