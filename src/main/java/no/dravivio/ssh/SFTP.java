package no.dravivio.ssh;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultMo;

/**
 * The craft's own SFTP file server (Apache MINA SSHD), from which the network element fetches
 * files: the files of a type (such as "LIC", licence files) are those in the sub-directory of
 * that name of the server's directory (system property sftp.root, default ../datastore/files).
 * It listens on 127.0.0.1 only, on the port of system property sftp.port (default: any free
 * one). Each download registered gets a user of its own, who logs on with a key made for it.
 */
public class SFTP extends DefaultMo implements SFTPMBean {

    private static final Logger log = Logger.getLogger();
    /**
     * Loopback only, so the server can be reached from this machine alone. accessibleServerIP
     * gives this address whatever interface it is asked about.
     */
    private static final String HOST = "127.0.0.1";

    private SshServer server;
    /** Public keys of the users of registered downloads, by user name. */
    private final Map<String, PublicKey> users = Collections.synchronizedMap(new HashMap<String, PublicKey>());
    /**
     * Numbers the download users. It is only changed inside synchronized (this), so no two
     * downloads share a name.
     */
    private int downloads = 0;

    public String getImplementationInfo() {
        return "Apache MINA SSHD SFTP server on " + HOST + ":" + (server == null ? "-" : String.valueOf(server.getPort()))
                + ", files in " + root().getAbsolutePath();
    }

    public boolean isImplementationRunning() {
        return server != null && server.isStarted();
    }

    /**
     * Synchronized so two callers cannot each set up a server. A call while the server runs
     * changes nothing.
     */
    public synchronized void startImplementation() {
        if (isImplementationRunning())
            return;
        server = SshServer.setUpDefaultServer();
        server.setHost(HOST);
        // Port 0, the default, leaves the choice of port to the server.
        server.setPort(Integer.getInteger("sftp.port", 0).intValue());
        // registerDownload reads the host key back from this same provider. The key handed to the
        // element is therefore the one this server presents.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Each user's file system is rooted at this directory. A relative sftp.root is resolved
        // against the working directory before it is normalized.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root().getAbsoluteFile().toPath().normalize()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setPublickeyAuthenticator(new PublickeyAuthenticator() {
            public boolean authenticate(String user, PublicKey key, ServerSession session) {
                // A user that is not in the map gives null, and equals(null) is false, so that
                // user is refused.
                return key.equals(users.get(user));
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            // Cleared so that isImplementationRunning stays false and a later start tries again.
            server = null;
            throw new IllegalStateException("Unable to start the SFTP server: " + e.getMessage(), e);
        }
        log.info(getImplementationInfo());
    }

    public Boolean getIsEmbeddedImplementation() {
        return Boolean.TRUE;
    }

    /** The server's address and port; it is reached on this machine only, whatever the interface. */
    public String accessibleServerIP(String localIf) {
        return HOST + ":" + (server == null ? 22 : server.getPort());
    }

    /**
     * Makes a user and a key pair for one download of a file of the type; the element logs on
     * with the private key and checks the server by its host key.
     */
    public Map<String, Object> registerDownload(String localIf, String entryType, String fileName) {
        // The name is resolved against the server's directory. A missing file is refused before
        // any key is made.
        if (!new File(root(), fileName).isFile())
            throw new IllegalArgumentException("No file " + fileName + " on the file server");
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            KeyPair pair = gen.generateKeyPair();
            String user;
            synchronized (this) {
                // Gives "download1", "download2" and so on, one name per call.
                user = "download" + (++downloads);
            }
            users.put(user, pair.getPublic());
            // Needs a started server. Before start the null server makes this throw, and the catch
            // below reports that as an IllegalStateException.
            PublicKey hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("user-name", user);
            // The public key's X.509 encoding in PEM form, as bytes.
            result.put("host-key", pem("PUBLIC KEY", hostKey.getEncoded()));
            // The private key's PKCS#8 encoding in PEM form. Anyone holding these bytes can log on
            // as this user.
            result.put("private-key", pem("PRIVATE KEY", pair.getPrivate().getEncoded()));
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to register the download of " + fileName + ": " + e.getMessage(), e);
        }
    }

    /** The files of the type, as an Env document with the list "entries" of their names. */
    public String retrieveFilesForEquipment(String entryType, String partNumber, String eqType) {
        ArrayList<Env> entries = new ArrayList<Env>();
        // listFiles gives null for a missing type directory. The document then has an empty
        // "entries" list.
        File[] files = new File(root(), entryType).listFiles();
        if (files != null) {
            for (File f : files) {
                // Sub-directories of the type directory are not listed.
                if (f.isFile()) {
                    Env e = new Env();
                    e.set("name", f.getName());
                    entries.add(e);
                }
            }
        }
        Env doc = new Env();
        doc.set("entries", entries);
        try {
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc.getDOM()), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to list the files of " + entryType + ": " + e.getMessage(), e);
        }
    }

    private static File root() {
        // Read on every call, so a change to sftp.root takes effect at once.
        return new File(System.getProperty("sftp.root", "../datastore/files"));
    }

    private static byte[] pem(String type, byte[] der) {
        // Chunked Base64 ends every line, the last one included, with CRLF. That puts the END line
        // on a line of its own.
        return ("-----BEGIN " + type + "-----\n" + new String(Base64.encodeBase64(der, true)) + "-----END " + type
                + "-----\n").getBytes();
    }
}
