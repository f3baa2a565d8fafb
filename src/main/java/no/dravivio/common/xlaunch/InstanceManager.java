package no.dravivio.common.xlaunch;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.rpc.AxxRpcException;
import no.dravivio.common.rpc.AxxRpcHandler;
import no.dravivio.common.rpc.XMLRPCServer;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * The InstanceManager takes care of keeping track of mappings between
 * application instances and locations of RPCServer's running those instances.
 * <p>It exports the following XMLRPC methods:
 * <dl>
 * <dt>"register" with parameters (key:String, locationOfRPCServer:String)
 * <dd>Sets up a mapping between key and locationOfRPCServer. Tries to tell
 *     anyone waiting for this key that the mapping is now available.
 * <dt>"deregister" with parameters (key:String)
 * <dd>Deletes the mapping between key and a location. Anyone waiting for this
 *     key is notified.
 * <dt>"send" with parameter (args:Hashtable)
 * <dd>Sends the arguments to the location registered for the key computed
 *     from them. If no location is found, it answers with a command line for
 *     launching an application capable of handling the request; further
 *     requests for the same key wait until a location is registered
 *     (see register/deregister above) or the launch is released.
 * <dt>"release" with parameter (args:Hashtable)
 * <dd>Wakes up someone that is "stuck" in the "send" call.
 * <dt>"getstate"
 * <dd>Returns a struct (Hashtable) containing the current state of
 *     the InstanceManager. The struct contains two members:
 *     <dl>
 *     <dt>"map"
 *     <dd>Maps keys to remote locations
 *     <dt>"pending"
 *     <dd>An array of all keys that have requests that are pending
 *     </dl>
 * <dt>"clear"
 * <dd>Clears state and notifies any pending requests.
 * <dt>"shutdown"
 * <dd>Shuts down the server.
 * </dl>
 */

public class InstanceManager implements AxxRpcHandler, BaseService {

	/** Timeout after launching application. */
	public static final long DEFAULT_TIMEOUT = 5000;

	private XMLRPCServer myServer;
	private Logger log;
	/**
	 * map holds key to location URL. pending holds key to the Pending timer of a launch not yet
	 * registered.
	 */
	private Hashtable map = new Hashtable(10);
	private Hashtable pending = new Hashtable(10);
	private int myPort;
	/**
	 * In milliseconds. Each Pending created in doSend waits this long before releasing its key.
	 */
	private long myTimeout = DEFAULT_TIMEOUT;
	private Hashtable pluginProxies = new Hashtable(5);
	/**
	 * The poller shares map and removes entries whose location no longer answers ping.
	 */
	private Poller pollThread = new Poller(map, "PollThread");

	public InstanceManager() {
		// Polling begins at construction, before init or startup have run.
		pollThread.start();
	}

	public void init(Properties properties) {
		String s = properties.getProperty("InstanceManager.port");
		if (s != null) {
			// A non-numeric value makes init throw NumberFormatException. Without this property
			// the port stays 0.
			myPort = Integer.parseInt(s);
		}
		s = properties.getProperty("InstanceManager.timeout");
		if (s != null) {
			myTimeout = Integer.parseInt(s);
		}
	}

	public final long getTimeout() {
		return myTimeout;
	}

	public void startup() {
		log = Logger.getLogger(this.getClass());
		log.info("Starting server on port " + myPort);

		if (ApplicationRunner.getCurrentProfile().getName().equals("LCTClient"))
		return;

		// The range holds a single port, so the constructor throws if that port cannot be bound.
		myServer = new XMLRPCServer(myPort, myPort);
		myServer.addHandler("InstanceManager", this);

	}

	public void shutdown() {
		pollThread.shutdown();
		if (myServer != null) {
			myServer.shutdown();
		}
	}

	public boolean isReady() {
		return myServer != null && myServer.isRunning();
	}

	/**
	 * log is set in startup(), which must have run before any call.
	 */
	public Object call(String method, Vector params) throws AxxRpcException {
		log.debug("Calling method " + method);
		if ("send".equals(method)) {
			return doSend(params);
		}

		if ("register".equals(method)) {
			return doRegister(params);
		}

		if ("deregister".equals(method)) {
			return doDeregister(params);
		}

		if ("release".equals(method)) {
			return doRelease(params);
		}

		if ("clear".equals(method)) {
			log.info("Clearing state...");
			// Keys are captured before anything is cleared. map is emptied first, so every woken
			// sender finds no location and starts over.
			Enumeration stalled = pending.keys();
			map.clear();
			while (stalled.hasMoreElements()) {
				String key = (String) stalled.nextElement();
				notifyPending(key);
			}
			pending.clear();
			return new Boolean(true);
		}

		if ("getstate".equals(method)) {
			Hashtable retval = new Hashtable(2);
			// Empty tables are omitted, so a fresh manager returns an empty struct.
			if (!map.isEmpty()) {
				retval.put("map", map);
			}
			if (!pending.isEmpty()) {
				Vector pendingKeys = new Vector();
				retval.put("pending", pendingKeys);
				Enumeration e = pending.keys();
				while (e.hasMoreElements()) {
					pendingKeys.addElement(e.nextElement());
				}
			}
			return retval;
		}

		if ("shutdown".equals(method)) {
			shutdown();
			return new Boolean(true);
		}

		throw new AxxRpcException(
			30, "Method " + method + " is unknown to InstanceManager."
			);
	}

	/**
	 * "result" is "sent", "failed", "launch" (command line in "parameter") or "nolaunch".
	 */
	protected Object doSend(Vector argVector) throws AxxRpcException {
		Hashtable retval = new Hashtable();
		try {
			Hashtable args = (Hashtable)argVector.elementAt(0);
			String appName = no.dravivio.common.xlaunch.ArgumentParser.getApplicationName(args);
			// Proxies are cached per application name after the first successful factory lookup.
			XLaunchPluginProxy pluginProxy = (XLaunchPluginProxy)
				pluginProxies.get(appName);
			if (pluginProxy == null) {
				pluginProxy = XLaunchPluginFactory.getInstance().getProxy(appName);
				if (pluginProxy != null) {
					pluginProxies.put(appName, pluginProxy);
				}
			}
			if (pluginProxy == null) {
				// Unknown application name
				throw new AxxRpcException(
					20, "Unknown module \"" + appName + "\""
				);
			}

			ArgumentParser argumentParser = pluginProxy.getArgumentParser();
			// Compute key for this application instance
			String key = argumentParser.getKey(args);
			// An instance already registered for the key receives the arguments directly, and no
			// launch is considered.
			String location = (String) map.get(key);
			log.debug("Found location " + location + " for key " + key);
			if (location != null) {
				// An application for this key is already running...
				boolean ok = pluginProxy.execute(args, location);
				log.debug("Sending arguments to DRAVIVIO application returns " + ok);
				if (ok) {
					retval.put("result", "sent");
					retval.remove("parameter");
					return retval;
				}
				retval.put("result", "failed");
				retval.remove("parameter");
				return retval;
			}
			// If pending, wait for pending application to be registered
			Object o = pending.get(key);
			if (o == null) {
				// This is a new request, start application
				boolean shouldLaunch = argumentParser.getShouldLaunch(args);
				if (shouldLaunch) {
					// Only the first sender for a key gets "launch". Later senders wait until
					// register, deregister, release, clear or this timer wakes them.
					Pending p = new Pending(this, argVector, myTimeout);
					pending.put(key, p);
					p.start();
					String command = argumentParser.getCommandLineForLaunch(args);
					retval.put("result", "launch");
					retval.put("parameter", command);
					return retval;
				}
				else {
					retval.put("result", "nolaunch");
					retval.put("parameter", "From external application");
					return retval;
				}
			}
			else {
				// Recall ourselves if application for key has come up:
				log.debug("Application with key " + key + " is pending...  " +
					"waiting....");
				// The cancelled check covers a notification that came before this lock was taken.
				// After waking, the send restarts and may find a location, launch again or wait on
				// a newer Pending.
				synchronized (o) {
					if (!((Pending) o).cancelled) {
						o.wait();
					}
					log.debug("Application with key " + key + " is no longer pending!");
					return doSend(argVector);
				}
			}
		}
		catch (ClassCastException ex) {
			// paramMismatch always throws fault 100, so this return is never reached.
			paramMismatch("send");
			return retval;
		}
		catch (InterruptedException iex) {
			retval.put("result", "failed");
			retval.remove("parameter");
			return retval;
		}
	}

	protected Object doRegister(Vector args) throws AxxRpcException {
		try {
			String key = (String) args.elementAt(0);
			String location = (String) args.elementAt(1);
			log.info("doRegister: " + key + ", location=" + location);
			// The first registration wins. A second one for a mapped key returns false and keeps
			// the existing location.
			if (map.get(key) != null) {
				// Unable to register same key more than once
				log.info("Already registered: " + key);
				return new Boolean(false);
			}
			map.put(key, location);
			notifyPending(key);
		}
		catch (ClassCastException ex) {
			paramMismatch("register");
		}
		return new Boolean(true);
	}

	protected Object doDeregister(Vector args) throws AxxRpcException {
		Boolean retval = new Boolean(true);
		try {
			String key = (String) args.elementAt(0);
			log.info("doDeregister: " + key);
			// Returns false when the key had no mapping, but waiters are woken either way.
			Object removed = map.remove(key);
			if (removed == null) {
				retval = new Boolean(false);
			}
			notifyPending(key);
		}
		catch (ClassCastException ex) {
			paramMismatch("register");
		}
		return retval;
	}

	protected Object doRelease(Vector argVector) throws AxxRpcException {
		try {
			Hashtable args = (Hashtable)argVector.elementAt(0);
			String appName = no.dravivio.common.xlaunch.ArgumentParser.getApplicationName(args);
			XLaunchPluginProxy pluginProxy = (XLaunchPluginProxy)
				pluginProxies.get(appName);
			if (pluginProxy == null) {
				pluginProxy = XLaunchPluginFactory.getInstance().getProxy(appName);
				if (pluginProxy != null) {
					pluginProxies.put(appName, pluginProxy);
				}
			}
			if (pluginProxy == null) {
				log.info("Nothing to release: " + appName);
				return new Boolean(false);
			}

			ArgumentParser argumentParser = pluginProxy.getArgumentParser();
			String key = argumentParser.getKey(args);
			log.info("doRelease: " + appName + ", key=" + key);
			// Holding pending keeps the lookup and the notify atomic against other notifiers.
			synchronized (pending) {
				if (pending.get(key) == null) {
					// Nothing pending for this key
					return new Boolean(false);
				}

				notifyPending(key);
				return new Boolean(true);
			}
		}
		catch (ClassCastException ex) {
			paramMismatch("release");
		}
		return new Boolean(true);
	}

	/**
	 * Locks pending, then the Pending object. Cancelling under the Pending lock lets doSend skip
	 * wait() when notification came first. Exceptions are only logged.
	 */
	private void notifyPending(String key) {
		try {
			synchronized (pending) {
				Object o = pending.get(key);
				if (o instanceof Pending) {
					synchronized (o) {
						((Pending) o).cancel();
						pending.remove(key);
						o.notifyAll();
					}
				}
			}
		}
		catch (Exception ex) {
			log.debug("Exception while notifying pending : " + ex.toString());
		}
	}

	private void paramMismatch(String method)
	throws AxxRpcException {
		throw new AxxRpcException(
			100, "Parameter mismatch in \"" + method + "\""
			);
	}

	/**
	 * Once a second, pings every registered location and drops those that fail or answer anything
	 * but true.
	 */
	class Poller extends Thread {
		private Hashtable map;
		private boolean keepGoing = false;

		Poller(Hashtable m, String name) {
			super(name);
			map = m;
			keepGoing = true;
		}

		public void run() {
			while (keepGoing) {
				try {
					Thread.sleep(1000);
				}
				catch (Exception ignore) {
				}

				// Removing entries during a Hashtable key enumeration does not throw.
				Enumeration e = map.keys();
				while (e.hasMoreElements()) {
					Object o = e.nextElement();
					String loc = (String) map.get(o);
					if (!pingLocation(loc)) {
						// Remove old rubbish
						map.remove(o);
					}
				}
			}
		}

		public void shutdown() {
			// The loop ends after its current sleep and sweep.
			keepGoing = false;
		}

		/** Checks whether a location is still valid.
		 * @param loc Location to check
		 * @return True if location is ok, false otherwise.
		 */
		private boolean pingLocation(String loc) {
			try {
				// Any Throwable, such as an unreachable host, counts as a dead location.
				XmlRpcClient client = new XmlRpcClient(loc);
				Object o = client.execute("ping", new Vector(1));
				if (!(o instanceof Boolean)) {
					return false;
				}
				return ((Boolean) o).booleanValue();
			}
			catch (Throwable ex) {
				return false;
			}
		}
	}

	/**
	 * Timer for one launch. After timeout ms it releases the key unless cancelled, so waiting
	 * senders retry.
	 */
	class Pending extends Thread {
		private InstanceManager instanceMgr;
		private long timeout;
		private Vector arguments;
		private boolean cancelled = false;

		Pending(InstanceManager im, Vector args, long t) {
			super("Pending for " + t + " us");
			instanceMgr = im;
			arguments = args;
			timeout = t;
		}

		public void run() {
			long startTime = System.currentTimeMillis();
			// Repeats until at least timeout ms have passed since start.
			while (startTime + timeout > System.currentTimeMillis()) {
				try {
					Thread.sleep(timeout - (startTime - System.currentTimeMillis()));
				}
				catch (Exception ignore) {
				}
			}
			// notifyPending sets this when the key is registered, deregistered, released or
			// cleared.
			if (cancelled) {
				return;
			}
			try {
				instanceMgr.doRelease(arguments);
			}
			catch (Throwable ignore) {
			}
		}

		public void cancel() {
			cancelled = true;
		}
	}
}
