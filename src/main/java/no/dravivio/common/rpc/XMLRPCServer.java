/*
 * Runs an XML-RPC web server on the first free port in a range and routes calls named
 * "module.method" to handlers registered per module. The constructor binds a port and installs
 * this object as the default handler, so every request reaches execute. execute splits the name,
 * looks up the module case-insensitively and forwards the remaining method name and parameters. A
 * bare "ping" answers true without any module.
 */
package no.dravivio.common.rpc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;

/** The Axx XMLRPC dispatcher
 */
public class XMLRPCServer
implements AxxRpcDispatcher, XmlRpcHandler {

	private Hashtable myHandlers = new Hashtable(10);
	private MyWebServer myServer;
	private int port;

	/** Creates an XMLRPC dispatcher, requires list of ports we can
	 *  attempt to use.
	 *  @param minPort Minimum port number to attempt to use (inclusive)
	 *  @param maxPort Max port number to attempt to use (inclusive)
	 *  @throws RuntimeException if dispatcher cannot be created, 
	 *  (cannot bind to a port in range)
	 */
	public XMLRPCServer(int minPort, int maxPort) {
		port = minPort;
		// A port is skipped when start throws or when the server fails before it runs, so
		// 3200..3230 allows up to 31 attempts.
		while (port <= maxPort) {
			myServer = new MyWebServer(port);
			try {
				myServer.start();
			}
			catch (RuntimeException taken) {
				port++;
				continue;
			}
			// Waits until the server either listens or its run caught a RuntimeException.
			while (!myServer.isRunning() && !myServer.hasFailed()) {
				try {
					Thread.sleep(100);
				}
				catch (Exception ignore) {
				}
			}
			if (myServer.isRunning()) {
				break;
			}
			port++;
		}
		// Reached only when every port in the range failed.
		if (port > maxPort) {
			throw new RuntimeException(
				"Cannot bind to socket in range [" +
				minPort + "," + maxPort + "]"
			);
		}
		myServer.addHandler("$default", this);
	}

	public void addHandler(String handlerName, AxxRpcHandler handler) {
		// Names are upper-cased in add, remove and get, so "AxxCraft" and "AXXCRAFT" share one
		// handler.
		handlerName = handlerName.toUpperCase();
		myHandlers.put(handlerName, handler);
	}

	public AxxRpcHandler removeHandler(String handlerName) {
		handlerName = handlerName.toUpperCase();
		return (AxxRpcHandler) myHandlers.remove(handlerName);
	}

	public AxxRpcHandler getHandler(String handlerName) {
		handlerName = handlerName.toUpperCase();
		return (AxxRpcHandler) myHandlers.get(handlerName);
	}


	public Object execute(String method, Vector params)
		throws Exception {

		// Splits at the first dot only: "a.b.c" gives module "a" and method "b.c".
		int idx = method.indexOf('.');
		if (idx == -1) {
			// Built-in methods:
			if ("ping".equals(method)) {
			 	return new Boolean(true);
			}
			// Not a built-in method
			throw new XmlRpcException(10, "No module specified for method \"" + method + "\"");
		}
		String module = method.substring(0, idx);
		String methodName = method.substring(idx + 1);
		AxxRpcHandler h = getHandler(module);
		if (h == null) {
			throw new XmlRpcException(20, "Unknown module \"" + module + "\"");
		}
		return h.call(methodName, params);
	}

	/**
	 * Does nothing, because the constructor has already started the web server.
	 */
	public void start() {
	}

	public void shutdown() {
		myServer.shutdown();
		// Blocks until the listener stops, polling every 100 ms.
		while (myServer.isRunning()) {
			try {
				Thread.sleep(100);
			}
			catch (Exception ignore) {
			}
		}
	}

	public boolean isRunning() {
		return myServer.isRunning();
	}

	public String getLocation() {
		// Falls back to "localhost" when the local address cannot be resolved; port is the one the
		// constructor bound.
		String host = "localhost";
		try {
			host = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException ignore) {
		}
		return "http://" + host + ":" + port;
	}

	private class MyWebServer extends WebServer {
		MyWebServer(int port) {
			super(port);
		}

		boolean failed = false;

		final boolean isRunning() {
			try {
				// Running requires a listener thread, a server socket, and a socket timeout of
				// exactly 4096.
				if (listener != null && serverSocket != null
					&& serverSocket.getSoTimeout() == 4096) {
					return true;
				}
				return false;
			}
			catch (Exception ex) {
				return false;
			}
		}

		final boolean hasFailed() {
			if (failed) { return true; }
			return false;
		}

		/**
		 * A RuntimeException escaping the serving loop sets failed, which ends the constructor's
		 * wait so it tries the next port.
		 */
		public void run() {
			try {
				super.run();
			}
			catch (RuntimeException rex) {
				failed = true;
			}
		}
	}
}
