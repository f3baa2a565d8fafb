/*
 * Stands in for a ServerSocket without listening locally: it connects out to host:port, announces
 * itself with a listening tag carrying id, then waits for the peer to send tags over that control
 * connection. For each tag, accept opens a second outbound socket to the same peer, exchanges a
 * short handshake on it and returns it as though it had been accepted. close only sets a flag that
 * accept polls, leaving the control socket open. Most of the other methods delegate to the control
 * socket or return fixed values.
 */
package no.dravivio.mgt.server.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;

import no.dravivio.common.Logger;

/**
 *	Class that enables servers to callback to clients who are behind firewalls. 
 */
public class AxxClientsideServerSocket extends ServerSocket {

    /**
     * Control connection to the peer; accept reads tags from it, and each callback socket goes to
     * its address and port.
     */
    private Socket sock;
    /**
     * The pushback lets accept read one byte to test for data or end of stream and then return it,
     * so readTag still sees the whole stream.
     */
    private PushbackInputStream in;
    /**
     * Set by close and cleared by either bind; accept throws once it sees it set.
     */
    private boolean closeFlag = false;
    private static Logger log = Logger.getLogger();

    private byte[] id;

    /**
     * @param host the host to connect to
     * @param port the port to connect to
     * @param id   the id written in the listening tag
     * @throws IOException
     */
    public AxxClientsideServerSocket(String host, int port, byte[] id) throws IOException {
        if (log.isDebugEnabled()) log.debug("connect: " + host + ":" + port);
        // Connecting in the constructor means construction fails with IOException when the peer is
        // unreachable.
        sock = new Socket(host, port);
        in = new PushbackInputStream(sock.getInputStream());
        // -- Let the CallbackSocketDirectory know we're listening
        CallbackSocketDirectory.writeListeningTag(sock, id);

        this.id = id;
    }

    //This blocks until a connection is accepted
    public Socket accept() throws IOException {
        Socket newSock = null;
        // Repeats until a callback socket exists or the control socket no longer reports being
        // connected.
        while (sock.isConnected() && null == newSock) {
            // Because otherwise the sock.read will block.
            while (0 == in.available()) {
                if (closeFlag) throw new SocketException("Socket is closed");
                // Saves the caller's timeout, polls with 100 ms reads so closeFlag is checked
                // roughly every 100 ms, and restores the timeout in finally; a timeout simply
                // repeats the poll.
                int timeout = sock.getSoTimeout();
                sock.setSoTimeout(100);
                try {
                    int b = in.read();
                    // A read of -1 means the peer closed the control connection.
                    if (-1 == b) throw new SocketException("Connection closed by remote end");
                    in.unread(b);
                } catch (SocketTimeoutException e) {
                } finally {
                    sock.setSoTimeout(timeout);
                }
            }
            if (0 < in.available()) {
                //This is the tag, take it out of the intercept for a moment as we need to use the socket ourselves.
                long tag = readTag();
                newSock = establishFakeCallback(tag);
            }
        }
        return newSock;
    }

    private Socket establishFakeCallback(long tag) throws IOException {
        // Opens a new outbound connection to the same peer rather than accepting one locally.
        Socket rc = new Socket(sock.getInetAddress(), sock.getPort());
        if (log.isDebugEnabled()) log.debug("[" + tag + "] Establish fake callback : " + rc + "(" + new String(id) + ")");

        OutputStream os = rc.getOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(os);
        // Handshake: send 'R' and the tag, expect 'A' with the same tag, then answer 'A' and the
        // tag.
        oos.writeChar('R');
        oos.writeLong(tag);
        oos.flush();

        //	Await ACK (A)
        InputStream is = rc.getInputStream();
        ObjectInputStream ois = new ObjectInputStream(is);
        char ch = ois.readChar();
        long acktag = ois.readLong();
        // On a mismatch only a warning is logged; the socket is still returned.
        if ('A' == ch && tag == acktag) {
            if (log.isDebugEnabled()) log.debug("[" + tag + "] ACK OK");

            //	Send on client socket (A)
            oos.writeChar('A');
            oos.writeLong(tag);
            oos.flush();
            if (log.isDebugEnabled()) log.debug("[" + tag + "] Wrote ACK-ACK )" + new String(id) + ")");
        } else log.warn("[" + tag + "] Unexpected result: " + ch + "," + acktag + "(" + new String(id) + ")");

        return rc;
    }

    private long readTag() throws IOException {
        long rc = 0L;

        ObjectInputStream ois = new ObjectInputStream(in);
        rc = ois.readLong();
        return rc;
    }

    public void bind(SocketAddress endpoint, int backlog) throws IOException {
        // Nothing is bound; bind only clears closeFlag so accept works again after close.
        closeFlag = false;
    }

    public void bind(SocketAddress endpoint) throws IOException {
        closeFlag = false;
    }

    public void close() throws IOException {
		// The control socket stays open; only accept is stopped.
		closeFlag = true;
        if (log.isDebugEnabled()) log.debug("AxxClientSideServerSocket::close()");
    }

    public ServerSocketChannel getChannel() {
        // No channel exists because there is no local listening socket.
        return null;
    }

    public InetAddress getInetAddress() {
        return sock.getInetAddress();
    }

    public int getLocalPort() {
        return sock.getLocalPort();
    }

    public SocketAddress getLocalSocketAddress() {
        return sock.getLocalSocketAddress();
    }

    public synchronized int getReceiveBufferSize() throws SocketException {
        return sock.getReceiveBufferSize();
    }

    public boolean getReuseAddress() throws SocketException {
        return sock.getReuseAddress();
    }

    public synchronized int getSoTimeout() throws IOException {
        return sock.getSoTimeout();
    }

    public boolean isBound() {
        // Always reports bound, as the control socket was connected in the constructor.
        return true;
    }

    public boolean isClosed() {
		return closeFlag;
    }

    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        sock.setReceiveBufferSize(size);
    }

    public void setReuseAddress(boolean on) throws SocketException {
        sock.setReuseAddress(on);
    }

    public synchronized void setSoTimeout(int timeout) throws SocketException {
        sock.setSoTimeout(timeout);
    }

	public String toString() {
		return "AxxClientsideServerSocket[" + sock.toString() + "]";
	}
}
