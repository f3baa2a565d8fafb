package no.dravivio.common.xlaunch;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.rpc.AxxRpcException;

/**
 * Abstract class for handling of arguments:
 * - parsing of argument
 * - extracting information from the arguments
 */

public abstract class ArgumentParser {

	// Sugar methods
	public static String getApplicationName(Hashtable args) {
		// Falls back to the current profile name when "application" is absent or not a String.
		String retval = doGet(args, "application");
		if (retval == null) {
			retval = 
				ApplicationRunner.getCurrentProfile().getName();
		}
		return retval;
	}

	public boolean getShouldLaunch(Hashtable args) {
		// Only the exact strings "true" or "yes" suppress launching. Anything else, including an
		// absent value, means launch.
		String s = doGet(args, "nolaunch");
		if ("true".equals(s) || "yes".equals(s)) {
			return false;
		}
		return true;
	}

	public String getOriginatingApplication(Hashtable args) {
		return doGet(args, "originatingApplication");
	}

	public String getInstanceManagerLocation(Hashtable args) {
		String s = doGet(args, "instanceManagerLocation");
		if (s == null) {
			s = "http://localhost:8080/";
		}
		return s;
	}

	/**
	 * Returns "" rather than null when no local server location is given.
	 */
	public String getLocalServerLocation(Hashtable args) {
		String s = doGet(args, "localServerLocation");
		if (s == null) {
			return "";
		}
		return s;
	}

	public String getAction(Hashtable args) {
		return doGet(args, "action");
	}

	// Abstract methods

	public abstract String getKey(Hashtable args) throws AxxRpcException;

	/**
	 * Gives a command line to be used to start an application given arguments
	 * that may be used to start an application
	 */
	public abstract String getCommandLineForLaunch(Hashtable args);

	// Protected methods

	protected static String doGet(Hashtable args, String key) {
		return doGet(args, key, null);
	}

	/**
	 * Returns def both for a missing key and for a value that is not a String, e.g. an Integer.
	 */
	protected static String doGet(Hashtable args, String key, String def) {
		Object o = args.get(key);
		if (o instanceof String) {
			return (String) o;
		}
		return def;
	}

	// Utility methods

	/**
	 * Dumps properties to standard output, one "key=value" line per property,
	 * each prefixed with ident
	 */
	public static void dumpProperties(String ident, Properties props) {
		// Keys must be Strings, or a ClassCastException is thrown. Output order follows the
		// Hashtable, and default properties are not listed.
		Enumeration keys = props.keys();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			System.out.println(ident + k + "=" + props.getProperty(k));
		}
	}

	/**
	 * Copies every own entry except keys starting with a listed prefix, e.g. "java.home" is
	 * dropped and "application" kept. Defaults of props are not copied.
	 */
	public static Properties filterProperties(Properties props) {
		Properties ret = new Properties();
		Enumeration keys = props.keys();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			if (k.startsWith("java.") || 
				k.startsWith("sun.") || 
				k.startsWith("os.") || 
				k.startsWith("user.") ||
				k.startsWith("file.") ||
				k.startsWith("awt.") ||
				k.startsWith("line.") ||
				k.startsWith("path.")) {
				continue;
			}
			ret.put(k, props.get(k));
		}
		return ret;
	}

}
