package no.dravivio.mgt.server.rmi;

import java.io.IOException;
import java.net.Socket;

/**
 * A service interface that pairs client callback ids with sockets the client connected back to the
 * server.
 */
public interface ICallbackSocketDirectory
{
	/**
	 * This is the lookup key used with ServiceLocator in logStats.
	 */
	String SERVICE_NAME = "CallbackSocketDirectory";

	/**
	 * This is read from the service Properties in init and from system properties when sniffing
	 * localhost.
	 */
	String LISTEN_PORT = "Listen.Port";
	String LISTEN_TIMEOUT = "Listen.Timeout";

	/** 'This is a listening socket' */
	char LISTEN = 'L';
	/** 'This is a reply socket' */
	char REPLY  = 'R';
	/** 'Got your request' */
	char ACK    = 'A';


	/**
	 * Registers a callback socket
	 *
	 * @param id client callback id
	 * @param sock newly accepted socket, ready for callback.
	 */
	void register(byte[] id, Socket sock);

	/**
	 * Retrieves a previously {@link #register}-ed socket. This method blocks for a while, waiting for the given socket to be
	 * registered by the client.
	 *
	 * @param id Atom identifying the socket.
	 * @return <code>Socket</code>
	 */
	Socket get(byte[] id) throws IOException;	// possible the socket connection timed out.

	/**
	 * Removes the association between id and its socket, and returns the deregistered socket.
	 *
	 * @param id
	 */
	Socket deregister(byte[] id);

	/**
	 * Goes through the sockets referenced by sockMap, and takes out all sockets that are {@link Socket#isClosed()} ==
	 * <code>true</code>
	 */
	void cleanDirectory();

	/**
	 * Deregisters all sockets connected to sessionId
	 * @param sessionId ID of session to be aborted.
	 */
	void cleanSession(String sessionId);

	/**
	 * Return some runtime statistics as string,
	 */
	String getStats();
}
