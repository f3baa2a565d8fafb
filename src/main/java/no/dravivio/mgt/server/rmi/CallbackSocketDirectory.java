package no.dravivio.mgt.server.rmi;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.set.ListOrderedSet;

/**
 * Maintains an association between client callback ids and {@link Socket}-s connected from the client callback runtime.
 * <p/>
 * A listening <code>ServerSocket</code> accepts connections from clients. A client opens a socket to this service and
 * writes 'LISTEN, ID_LENGTH(32bit), ID', upon which the socket is registered under that id.
 * <p/>
 * When a service wishes to call back a client, it requests a socket from this directory using the client callback id.
 * A request tag is then written to the registered 'LISTEN'-socket, and the client connects another socket back to this
 * directory, writing 'REPLY, TAG'. The directory answers 'ACK, TAG', reads the client's 'ACK, TAG', stores the new socket
 * under the tag and issues a <code>notify</code> to release the waiting requester.
 * <p/>
 * Calls to {@link #register} are counted, and after more than CLEANUP_INTERVAL calls a clean-up pass is run, where all
 * closed sockets are removed from the directory.
 */
public class CallbackSocketDirectory extends DefaultBaseService implements Runnable, ICallbackSocketDirectory
{
	/**
	 * Shared by the static helpers, so it is static even though every other member is per
	 * instance.
	 */
	public static Logger log = Logger.getLogger();



	/**
	 * Resolved in init from Listen.Port, the RMI registry port + 2, or 13172, in that order.
	 */
	private int listenPort;

	/** Listening server socket */
	private ServerSocket listenSocket;
	/** The thread running <code>listenSocket.accept()</code> */
	private Thread thrd;
	private boolean stop;

	/**
	 * Directory of service-side sockets. These are callee-connect'ed sockets from the callee, based on a registration request.
	 */
	private Map sockMap = new HashMap();

	/**
	 *	Secondary socket directory: session id to registered socket ids, used when cleaning up a session.
	 */
	private MultiMap sessionToIdMap = new MultiHashMap();

	/**
	 * We need to maintain the sequence in which client sessions were started in order to determine session weight.
	 */
	private ListOrderedSet activeSessions = new ListOrderedSet();


	/**
	 * Directory of realized callback sockets.
	 */
	private Map acceptMap = new HashMap();
	/**
	 * Holds the Long tags written to clients and not yet answered. It is only read for the
	 * statistics.
	 */
	private Set pending = new TreeSet();


	private int callNum = 0;
	/**
	 * Number of calls after which to perform garbage collection on sockMap.
	 */
	private static final int CLEANUP_INTERVAL = 50;


	// to increase tag uniqueness ....
	private long seqNum;

	/**
	 * In milliseconds. It bounds both the accept() wait and the handshake reads on each new
	 * socket.
	 */
	private static final int ACCEPT_TIMEOUT = 30000;

	/**
	 * A deep queue, because the single accept thread also performs each handshake.
	 */
	private static final int ACCEPT_BACKLOG = 1000;

	// count number of IOExceptions during listening
	private long ioErrorCount = 0;
	private long regCount = 0;
	private long outOfSeqCount = 0;
	private long servedCount = 0;

	// ------------------------------------------------------------------------
	// -- Client interface
	// ------------------------------------------------------------------------

	public void register(byte[] id, Socket sock)
	{
		regCount++;
		callNum++;
		String strId = new String(id);

		// The same derivation is used in get, deregister and idToString, so session keys match
		// across the maps.
		String sessionId = StringUtil.substringFrom(strId, '}', 1);

		// The clean-up runs on the 51st call, because the test is strict. It prunes sockMap only;
		// sessionToIdMap and activeSessions are left as they are.
		if (CLEANUP_INTERVAL < callNum)
		{
			cleanDirectory();
			callNum = 0;
		}

		synchronized (sockMap)
		{
			// Once shutdown has set stop, new registrations are dropped and the socket is not kept
			// in any map.
			if (!stop)
			{
				if (log.isDebugEnabled())
				{
					log.debug("Registering: " + strId + " -> " + sock);
				}
				// A second registration under the same id replaces the earlier socket without
				// closing it.
				sockMap.put(strId, sock);
				sessionToIdMap.put(sessionId, strId);

				// A session's place in insertion order sets its weight, so a session that
				// registers again keeps its original position.
				if (!activeSessions.contains(sessionId))
				{
					activeSessions.add(sessionId);
				}
			}
		}
	}


	public Socket get(byte[] id) throws IOException
	{
		Socket rc = null;
		Socket clnt = null;

		// try wait for the client (registration might be coming up behind us...)
		// A total timeout of approximately 5 secs is allowed
		int waitTimer = 0;
		String strId = idToString(id);

		String sessionId = StringUtil.substringFrom(strId, '}', 1);


		// (1000 / 250) * 5 = 20 polls of 250 ms, so the client's LISTEN registration has about 5
		// seconds to appear. If it does not, the method returns null.
		while (null == clnt && ((1000 / 250) * 5) > waitTimer)
		{
			synchronized (sockMap)
			{
				clnt = (Socket) sockMap.get(strId);
			}
			if (null == clnt)
			{
				try
				{
					Thread.sleep(250);
				}
				catch (InterruptedException e)
				{
				}
				waitTimer++;
			}
		}

		if (null != clnt)
		{
			// Only a socket that reports not connected is dropped here. Closed sockets are caught
			// in aquireFakeCallback.
			if (!clnt.isConnected())
			{
				log.warn("Deregistering disconnected socket: " + clnt);
				Socket deregisteredSoc = deregister(id);
				try
				{
					deregisteredSoc.close();
				}
				catch (IOException ioe)
				{
					log.warn("Failed closing deregistered socket " + deregisteredSoc);
				}

				rc = null;
				throw new IOException("Socket is closed.");
			}
			else
			{
				try
				{
					// Only a SocketException deregisters and closes the listen socket. Other
					// IOExceptions propagate and leave it registered.
					rc = aquireFakeCallback(clnt, sessionId);
				}
				catch (SocketException se)
				{
					if (log.isDebugEnabled())
					{
						log.debug("Communication fault when attempting to register callback socket - " +
								"removing client ref: " + clnt, se);
					}
					Socket deregisteredSoc = deregister(id);
					try
					{
						deregisteredSoc.close();
					}
					catch (IOException ioe)
					{
						log.warn("Failed closing deregistered socket " + deregisteredSoc);
					}
					clnt.close();
					throw se;
				}
			}
		}
		return rc;
	}


	private Socket aquireFakeCallback(Socket clnt, String sessionId) throws IOException
	{
		Socket rc = null;
		if (clnt.isConnected() && !clnt.isOutputShutdown() && !clnt.isClosed())
		{
			// Earlier started sessions get a higher weight, which allows more tries below
			int sessionWeight;
			if (activeSessions.contains(sessionId))
			{
				// With 5 active sessions, the oldest (index 0) gets weight 5 and the newest gets
				// weight 1.
				sessionWeight = activeSessions.size() - activeSessions.indexOf(sessionId);
			}
			else
			{
				log.warn("Unregistered session " + sessionId + " - setting low session weigth");
				sessionWeight = 1;
			}

			OutputStream os = clnt.getOutputStream();
	    	// Each new ObjectOutputStream writes its own stream header, so the client must open a
	    	// fresh ObjectInputStream for every tag it reads.
	    	ObjectOutputStream oos = new ObjectOutputStream(os);

			long tag = mkTag();
			// The client answers this tag by connecting a new socket and sending REPLY with the
			// same tag.
			oos.writeLong(tag);
			oos.flush();	// dont keep it waiting.....

			synchronized (pending)
			{
				pending.add(new Long(tag));
			}

			if (log.isDebugEnabled())
			{
				log.debug("[" + tag + "] Waiting for callback from " + clnt);
			}
			long startTime = System.currentTimeMillis();

			// Capping the weight at 8 bounds the tries at 110, however many sessions are active.
			sessionWeight = Math.min(sessionWeight, 8);
			// For example, weight 1 gives 20 tries, weight 2 gives 50, and weight 8 gives 20 + 90
			// = 110. Each try may wait up to 2 s in getAccepted, so the newest session waits at
			// most about 40 s.
			int maxTries = 20 + (int) (Math.log(sessionWeight) / Math.log(10) * 100);
			int tries = 0;
			while (null == rc && !clnt.isClosed() && (tries < maxTries))
			{
				rc = getAccepted(tag);

				tries++;
				if (null != rc)
				{
					try
					{
						Thread.sleep(250);
					}
					catch (InterruptedException e)
					{
						// ignore
					}
				}
			}

			// If the listen socket closes, the loop ends without an exception and null is
			// returned.
			if (null == rc && !clnt.isClosed() && clnt.isConnected())
			{
				long secs = (System.currentTimeMillis() - startTime) / 1000;

				String msg = "Callback socket registration timed out (" + secs + "secs) for session " + sessionId;

				throw new SocketException(msg);
			}

			if (!clnt.isConnected())
			{
				String msg = "Client (" + sessionId + ") no longer connected: " + clnt;
				log.error(msg);
				throw new SocketException(msg);
			}

			if (log.isDebugEnabled())
			{
				log.debug("[" + tag + "] Got Fake callback socket: " + rc);
			}
		}
		else
		{
			String msg = "Client (" + sessionId + ") is not connected: " + clnt;
			if (log.isDebugEnabled())
			{
				log.debug(msg);
			}
			throw new SocketException(msg);
		}

		return rc;
	}

	/**
	 * Create a 'positively unique' tag. (fast)
	 *
	 * @return <code>long</code>
	 */
	private synchronized long mkTag()
	{
		// seqNum is seeded with the clock in init, so tags from a restarted process start well
		// away from those of an earlier run.
		return seqNum++;
	}

	/**
	 * Removes and returns the accepted Socket for the given tag, waiting up to 2 seconds if it has not arrived yet.
	 *
	 * @param tag
	 * @return <code>Socket</code>, or <code>null</code> if none was accepted for the tag
	 */
	private Socket getAccepted(long tag)
	{
		Socket rc = null;
		synchronized (acceptMap)
		{

			rc = (Socket) acceptMap.remove(new Long(tag));
			if (log.isDebugEnabled())
			{
				log.debug("[" + tag + "] getAccepted(1: " + rc + ")");
			}
			if (null == rc)
			{
				try
				{
					if (log.isDebugEnabled())
					{
						log.debug("[" + tag + "] getAccepted(sleep)");
					}
					// The wait releases the acceptMap lock so addAccepted can store the socket.
					// Any tag's notifyAll wakes this waiter, and a miss returns null so the caller
					// loops.
					acceptMap.wait(2000);
				}
				catch (InterruptedException e)
				{
				}
				rc = (Socket) acceptMap.remove(new Long(tag));
				if (log.isDebugEnabled())
				{
					log.debug("[" + tag + "] getAccepted(2): " + rc);
				}
			}
		}

		return rc;
	}

	/**
	 * Acknowledges a reply socket, reads the client's ACK-ACK and stores the socket under its tag.
	 *
	 * @param tag
	 * @param newSocket
	 * @param ois
	 * @throws IOException
	 */
	private void addAccepted(long tag, Socket newSocket, ObjectInputStream ois) throws IOException
	{
		OutputStream os = newSocket.getOutputStream();
		// A fresh stream header is written first, then ACK and the tag, matching what the client's
		// new ObjectInputStream expects.
		ObjectOutputStream oos = new ObjectOutputStream(os);
		
		oos.writeChar(ACK);
		oos.writeLong(tag);
		oos.flush();

		if (log.isDebugEnabled())
		{
			log.debug("[" + tag + "] Awaiting ACK-ACK");
		}
		// This read is bounded by the 30 s timeout set in readAndRegister. On timeout the socket
		// is never stored, and the accept thread was held for that long.
		char check = ois.readChar();
		long checkTag = ois.readLong();
		// The read timeout is cleared because the socket is about to be handed to a caller for
		// long-lived use.
		newSocket.setSoTimeout(0);

		// A mismatch is only counted and logged. The socket is still stored under the tag.
		if (ACK == check && tag == checkTag)
		{
			servedCount++;
			if (log.isDebugEnabled())
			{
				log.debug("[" + tag + "] ACK-ACK OK ");
			}
		}
		else
		{
			outOfSeqCount++;
			if (ACK != check)
			{
				log.warn("[" + tag + "] Unexpected token '" + check + "', expected " + ACK);
			}
			if (checkTag != tag)
			{
				if (log.isDebugEnabled())
				{
					log.debug("[" + tag + "] Unexpected ACK tag: " + checkTag);
				}
			}
		}

		synchronized (acceptMap)
		{
			acceptMap.put(new Long(tag), newSocket);
			// notifyAll is needed because several requesters may wait on acceptMap, each for its
			// own tag.
			acceptMap.notifyAll();
			if (log.isDebugEnabled())
			{
				log.debug("Added accepted (" + tag + ") : " + newSocket);
			}
		}

		synchronized (pending)
		{
			if (!pending.remove(new Long(tag)))
			{
				if (log.isDebugEnabled())
				{
					log.debug("Received 'accept' on callback " + tag + ", but tag was not in pending list!");
				}
			}
		}
	}

	/**
	 * @see ICallbackSocketDirectory#deregister
	 */
	public Socket deregister(byte[] id)
	{
		return deregister(id, true);
	}

	/**
	 * Deregisters the socket, optionally also removing it from the session map
	 *
	 * @param id
	 * @param cleanSessionMap should we manually remove from session map?
	 * @return <code>Socket</code>
	 */
	private Socket deregister(byte[] id, boolean cleanSessionMap)
	{
		Socket rc = null;
		String strId = idToString(id);
		String sessionId = StringUtil.substringFrom(strId, '}', 1);

		if (log.isDebugEnabled())
		{
			log.debug("Deregister: " + strId);
		}

		synchronized (sockMap)
		{
			rc = (Socket) sockMap.remove(strId);

			if (cleanSessionMap)
			{
				// cleanSession passes false because it removes the id through its own iterator.
				sessionToIdMap.remove(sessionId, strId);
			}
		}

		return rc;
	}

	private String idToString(byte[] id)
	{
		String strId = new String(id);

		String sessionId = StringUtil.substringFrom(strId, '}', 1);

		String threadId = ObjectConverter.getThreadSessionId();

		// A mismatch is only logged. The id is returned unchanged.
		if (threadId != null && ! sessionId.equals(threadId))
		{
			log.infoWhere("Inconsistent session ids");
		}
		
		return strId;
	}


	// ------------------------------------------------------------------------
	// -- Server admin interface
	// ------------------------------------------------------------------------

	public String getName()
	{
		return SERVICE_NAME;
	}

	public void init(Properties properties)
	{
		String portNum = properties.getProperty(LISTEN_PORT);

		try
		{
			boolean gotIt = false;

			if (null != portNum)
			{
				try
				{
					listenPort = Integer.parseInt(portNum);
					gotIt = true;
				}
				catch (NumberFormatException nfe)
				{
					// ignore, we'll try with the RMI port config and the application profile
				}
			}
			if (!gotIt)
			{

				// For example, a registry port of 1099 makes this directory listen on 1101.
				listenPort = RMIPortConfig.getInstance().getRMIRegistryPort();

				if (-1 == listenPort)
				{
					ServiceProfile prf = ApplicationRunner.getCurrentProfile();
					if (null != prf)
					{
						String s = prf.getProperty("RMIRegistry.port");
						if (null != s)
						{
							// A non-numeric profile value falls to the outer catch and yields
							// 13172 with a warning. A bad Listen.Port is ignored without a
							// warning.
							listenPort = Integer.parseInt(s);
							gotIt = true;
						}
					}
				}
				if (-1 != listenPort)
				{
					// rmiregistry + 2....
					listenPort += 2;
					gotIt = true;
				}
			}
			if (!gotIt)
			{
				// fallback
				listenPort = 13172;
			}

		}
		catch (NumberFormatException nfe)
		{
			listenPort = 13172;
			log.warn("Failed to parse integer: " + portNum + ", will default to " + listenPort, nfe);
		}


		seqNum = System.currentTimeMillis();
	}

	public void shutdown()
	{
		// The accept loop notices stop only at its next accept timeout, which can take up to 30 s.
		closeSockets();
		super.shutdown();
	}

	/**
	 * Goes through sockMap, and deregisters and closes all sockets.
	 */
	private void closeSockets()
	{

		stop = true;
		Iterator it = sockMap.keySet().iterator();
		// Ids are copied first, because deregister removes entries from sockMap while its key set
		// is being walked.
		String[] ids = new String[sockMap.size()];
		int i = 0;
		synchronized (sockMap)
		{
			while (it.hasNext())
			{
				ids[i++] = (String) it.next();
			}
			for (int j = 0; j < ids.length; j++)
			{
				// getBytes reverses the default-charset decoding done in register, giving back the
				// same map key.
				Socket sock = deregister(ids[j].getBytes());
				if (null != sock)
				{
					try
					{
						sock.close();
					}
					catch (IOException e)
					{
						if (log.isDebugEnabled())
						{
							log.debug("Exception during socket close.", e);
						}
					}
				}
			}
		}
	}


	public void startup()
	{
		try
		{
			setupSocket();
			startListen();
			super.startup();
		}
		catch (BindException be)
		{
			ServiceProfile prf = ApplicationRunner.getCurrentProfile();
            log.fatal(
			        "Unable to bind callback socket to port " + listenPort + 
				    " - is another instance of " + 
				    (null == prf ? "noname" : prf.getName()) +
				    " running?\n" +
				    "Error was: " + be.getMessage());
			log.fatal("Cannot continue - terminating process.");
			// Exit code 2 ends the process, because callbacks cannot work without this port.
			System.exit(2);
		}
		catch (Throwable e)
		{
			log.fatal("Failed to setup listening socket at port " + listenPort, e);
			log.fatal("Cannot continue - terminating process.");
			System.exit(2);
		}
	}

	/**
	 * After the listening socket has been installed in {@link #setupSocket} this method starts a thread that will listen at
	 * that socket.
	 */
	private void startListen()
	{
		thrd = new Thread(this, "CallbackSocketDirectory");
		// stop is reset before the thread starts, so a directory started again after shutdown
		// listens again.
		stop = false;
		thrd.start();
	}

	private void setupSocket() throws IOException
	{
		if (log.isDebugEnabled())
		{
			log.debug("Setting up server socket at port " + listenPort);
		}
		listenSocket = new ServerSocket(listenPort, ACCEPT_BACKLOG, null);

		if (log.isDebugEnabled())
		{
			log.debug("...done: " + listenSocket);
		}
	}


	// ------------------------------------------------------------------------
	// RUNNABLE INTERFACE
	// ------------------------------------------------------------------------

	/**
	 * Accepts incoming sockets until stopped.
	 */
	public void run()
	{
		boolean tryTimeout = true;

		log.info("Listening on port " + listenPort);
		boolean first = true;
		while (!stop)
		{
			if (tryTimeout)
			{
				try
				{
					// The timeout is re-applied on each pass until it fails once. It lets the loop
					// check stop every 30 s.
					listenSocket.setSoTimeout(ACCEPT_TIMEOUT);
				}
				catch (SocketException e)
				{
					tryTimeout = false;
					log.warn("Failed to set socket timeout - accept() will not timeout.", e);
				}
			}
			try
			{
				if (first)
				{
					if (log.isDebugEnabled())
					{
						log.debug("accept()....");
					}
					first = false;
				}
				Socket newSocket = listenSocket.accept();

				if (log.isDebugEnabled())
				{
					log.debug("accept()'ed: " + newSocket);
				}
				first = true;

				// The handshake runs on the accept thread, so a slow client delays every other
				// accept.
				readAndRegister(newSocket);

			}
			catch (SocketTimeoutException ste)
			{
				// timeout lets the loop check the stop flag
			}
			catch (IOException e)
			{
				ioErrorCount++;
				log.warn("accept() threw exception.", e);
			}
		}
	}


	/**
	 * Reads from a newly accepted socket, and depending on the command given, the newly accepted socket is registered or added
	 * to acceptMap
	 *
	 * @param newSocket
	 */
	private void readAndRegister(Socket newSocket)
	{
		try
		{
			// This guards the handshake reads. The timeout is cleared before the socket is kept,
			// at the LISTEN branch or in addAccepted.
			newSocket.setSoTimeout(ACCEPT_TIMEOUT);
			InputStream is = newSocket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);

			char ch = ois.readChar();
			switch (ch)
			{

				case LISTEN:
					if (log.isDebugEnabled())
					{
						log.debug("New listen socket: " + newSocket);
					}

					int size = ois.readInt();
					// The length comes from the peer. readId caps the first allocation at 4096
					// bytes and grows only as bytes arrive.
					byte[] id = readId(ois, size);

					newSocket.setSoTimeout(0);
					register(id, newSocket);
					break;
				case REPLY:
					long tag = ois.readLong();
					if (log.isDebugEnabled())
					{
						log.debug("New accepted socket(" + tag + "): " + newSocket);
					}
					addAccepted(tag, newSocket, ois);
					break;
				default:
					log.warn("Unknown command token '" + ch + "' read from " + newSocket);
					break;
			}


		}
		catch (EOFException eofe)
		{
			log.warn("Callback registration cancelled (EOF): " + newSocket);
		}
		catch (IOException e)
		{
			log.error("Unable to register: Failed to read tokens from socket " + newSocket, e);
		}
	}

	/**
	 * Reads an id of the given length, growing the buffer only as data actually arrives.
	 */
	private static byte[] readId(ObjectInputStream ois, int size) throws IOException
	{
		// A negative length is rejected before any buffer is sized.
		if (size < 0)
		{
			throw new IOException("Invalid id length: " + size);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size, 4096));
		byte[] buf = new byte[Math.min(size, 4096)];
		int remaining = size;
		while (remaining > 0)
		{
			int n = ois.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0)
			{
				throw new EOFException();
			}
			bos.write(buf, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Goes through the sockets referenced by sockMap, and takes out all sockets that are
	 * <code>{@link java.net.Socket#isClosed()} == true</code>
	 */
	public void cleanDirectory()
	{
		if (log.isDebugEnabled())
		{
			log.debug("cleanDirectory()");
		}
		synchronized (sockMap)
		{
			Stack stk = new Stack();

			Iterator it = sockMap.keySet().iterator();
			while (it.hasNext())
			{
				Object k = it.next();
				Socket s = (Socket) sockMap.get(k);

				// Keys are collected first and removed afterwards, because removing during the
				// key-set walk would throw ConcurrentModificationException.
				if (s.isClosed())
				{
					stk.push(k);
				}
			}

			while (!stk.isEmpty())
			{
				Object k = stk.pop();
				sockMap.remove(k);
			}
		}
	}

	/**
	 * Write (STATIC) the 'LISTEN' tag to a newly created socket, using the supplied listening atom
	 */
	public static void writeListeningTag(Socket sock, byte[] atom) throws IOException
	{
		// This must mirror the LISTEN branch of readAndRegister: a char, an int length, then the
		// raw id bytes, all in one stream.
		OutputStream os = sock.getOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeChar(LISTEN);
		oos.writeInt(atom.length);
		oos.write(atom);
		oos.flush();
	}

	/**
	 * Return some runtime statistics as string.
	 */
	public String getStats()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("# incoming registries   : ").append(regCount).append("\n")
		  .append("# active registries     : ").append(sockMap.size()).append("\n")

		  .append("# served rq             : ").append(servedCount).append("\n")
		  .append("# pending callback rq   : ").append(pending.size()).append("\n")
		  .append("# out-of-seq c.b. ACK   : ").append(outOfSeqCount).append("\n")
		  .append("#IO errors              : ").append(ioErrorCount).append("\n")
		  .append("---------------------------\n");

		synchronized (sockMap)
		{
			Iterator iter = sockMap.values().iterator();
			while (iter.hasNext())
			{
				Socket s = (Socket) iter.next();
				sb.append("Local: ").append(s.getLocalSocketAddress())
						.append(", remote: ").append(s.getRemoteSocketAddress());
				if (iter.hasNext())
				{
					sb.append("\n");
				}
			}
		}

		return sb.toString();
	}

	/**
	 * log stats
	 */
	public static final void logStats()
	{
		ICallbackSocketDirectory cb = (ICallbackSocketDirectory)
				ServiceLocator.getInstance().lookup(SERVICE_NAME, true);

		log.info("Dumping stats:\n" + cb.getStats());
	}


	/**
	 * Probe the supplied host for the callback socket server
	 *
	 * @param host
	 * @param port
	 * @return TRUE if we expect the supplied host to be a callback server
	 */
	public static final boolean sniffServerAtHost(String host, int port)
	{
		boolean rc = false;
		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("Probing port " + port + " on " + host + " for AXXTMN server.");
			}
			Socket sock = new Socket(InetAddress.getByName(host), port);
			OutputStream os = sock.getOutputStream();
			InputStream is = sock.getInputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			// A running directory answers REPLY with ACK before waiting for ACK-ACK, so the first
			// char is enough to identify it. When this probe closes, the server logs it as a
			// cancelled registration.
			oos.writeChar(REPLY);
			oos.writeLong(System.currentTimeMillis());
			oos.flush();

			// Constructing the input stream blocks until the peer's stream header arrives.
			ObjectInputStream ois = new ObjectInputStream(is);

			// give the listening portion a moment to respond....
			Thread.sleep(300);

			// Only data that has already arrived is checked, so a reply slower than 300 ms counts
			// as no server.
			if (0 != ois.available())
			{
				char ch = ois.readChar();
				if (ACK == ch)
				{
					rc = true;
					if (log.isDebugEnabled())
					{
						log.debug("Got ACK from REPLY probe -- assme this IS an AXXTMN server.");
					}
					sock.close();
				}
				else
				{
					if (log.isDebugEnabled())
					{
						log.debug("Incorrect response from socket -- we'll assume this isn't an AXXTMN server.");
					}
					rc = false;
				}
			}
			else
			{
				if (log.isDebugEnabled())
				{
					log.debug("No reponse for request within 300 ms -- we'll assume this isn't an AXXTMN server");
				}
				rc = false;
			}

		}
		catch (ConnectException ce)
		{
			log.info("No application at port " + port);
			rc = false;
		}
		catch (Exception e)
		{
			log.error("Exception caught when sniffing for CallbackSocketDirectory: " + e.getMessage() +
			        "\nWill continue test.", e);
		}

		return rc;
	}

	/**
	 * Probe localhost for the callback socket server, at Listen.Port if set, otherwise at the RMI registry port + 2
	 */
	public static final boolean sniffServerAtLocalhost()
	{
		// This reads system properties, not the service Properties. Listen.Port is used as is,
		// while a registry port gets + 2.
		String s = System.getProperty(LISTEN_PORT);
		int port = -1;
		if (null != s)
		{
			port = Integer.parseInt(s);
		}
		else
		{
			s = System.getProperty("RMIRegistry.port");
			if (null != s)
			{
				port = Integer.parseInt(s);
			}
			else
			{
				port = RMIPortConfig.DEF_RMIREF_PORT;
			}
			port += 2;
		}
		return sniffServerAtHost("localhost", port);
	}


	/**
	 * Deregister all sockets related to sessionId and remove it from activeSessions.
	 * 
	 * @param sessionId
	 */
	public void cleanSession(String sessionId)
	{
		synchronized (sockMap)
		{
			// Sockets are deregistered here but not closed.
			Collection ids = (Collection) sessionToIdMap.get(sessionId);
			if (ids != null)
			{
				Iterator iter = ids.iterator();
				while (iter.hasNext())
				{
					String strId = (String) iter.next();
					// false is passed because iter.remove already removes the id from the session
					// collection.
					deregister(strId.getBytes(), false);
					iter.remove();
				}
			}
			// This shifts the index of every later session, which raises their weight.
			activeSessions.remove(sessionId);
		}
	}


}
