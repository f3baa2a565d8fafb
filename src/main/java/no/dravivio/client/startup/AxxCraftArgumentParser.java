/*
 * Turns crosslaunch argument tables into AxxCraft settings. It builds an instance key from the ip
 * entry, so each server address maps to one running instance. It also assembles a launch command
 * line.
 */
package no.dravivio.client.startup;

import java.util.Hashtable;

import no.dravivio.common.rpc.AxxRpcException;
import no.dravivio.common.xlaunch.ArgumentParser;

/**
 * AxxCraft-specific configuration for crosslaunching
 */
public class AxxCraftArgumentParser extends ArgumentParser {
    
	public String getKey(Hashtable args) throws AxxRpcException {
	    String ip = doGet(args,"ip");
	    if (ip == null || "".equals(ip)) {
	        // An absent, non-String or empty ip fails with code 110 rather than yielding a key.
	        throw new AxxRpcException(110,"Missing IP address");
	    }
	    return "AxxCraft/"+ip;
	}

	public String getCommandLineForLaunch(Hashtable args) {
	    String ret = "AxxCraft";
	    String ip = doGet(args,"ip");
	    if (ip != null) {
	        ret+= " -ip "+ip;
	    }
	    String community = doGet(args,"community");
	    if (community != null) {
	        ret+= " -community "+community;
	    }
	    String user = doGet(args,"user");
	    if (user != null) {
	        ret+= " -user "+user;
	    }
		return ret;
	}
}
