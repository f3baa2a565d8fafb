/*
 * Exposes license handling for a network element as a managed bean. It finds the SFTP file
 * transfer service through IMLookup, lists the license files that service holds, and installs one
 * by passing SFTP server details and keys to the element's own installLicense operation. Each
 * public method looks the service up again, so no state is kept between calls beyond the inherited
 * moid and resource. installLicense first makes sure the SSH server runs, then registers the
 * download, and only then invokes the element. cancel invokes the element's cancel operation.
 */
package no.dravivio.im.vines.license;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.swdl.FileTransferService;
import no.dravivio.common.util.NetworkUtil;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

/**
 * Lists license files on the file transfer server and installs them on the NE.
 */
public class LicenseInstall extends DefaultDynamicMBean {
    // constants
    private static final Logger log = Logger.getLogger();

    /**
     * installLicense joins these messages when the SSH server still is not running. The first or
     * second is added only if the service says whether it is embedded; the last is always added.
     */
    private static final String ERR_INTERNAL_SERVER = "The internal server was probably not able to bind to the specified [interface:port].";
    private static final String ERR_EXTERNAL_SERVER = "The system was not able to contact the external SSH Server.";
    private static final String ERR_CHECK_SSH_SERVER = "Please verify the SSH Server settings.";

    public LicenseInstall(MBeanInfo moBeanInfo) {
        super(moBeanInfo);
    }

    /**
     * Looks up the SFTP service and returns its implementation description text.
     */
    public String getFTServiceInfo() {
        FileTransferService fts = queryFts();

        return fts.getImplementationInfo();
    }

    /**
     * Finds the single object of the SFTP class with IMLookup.queryOne and wraps it in a proxy.
     * Returns null when the query yields no object.
     */
    private FileTransferService queryFts() {
        FileTransferService fts = null;

        String ftsclass = "no.dravivio.ssh.SFTP";
        MOID ftsmoid = IMLookup.queryOne(new MOID(ftsclass, null, null));
        if (ftsmoid != null) {
            // Non-null id, safe to get proxy class
            fts = (FileTransferService) IMLookup.createProxy(ftsmoid);
        }
        return fts;
    }

    /**
     * Asks the service for files in the LIC category as XML, loads that XML into an Env under the
     * LKF root and reads the name of each item in its entries list.
     */
    public String[] getAllLicenseFiles() {
        List<String> holder = new ArrayList<String>();

        FileTransferService fts = queryFts();
        String xmlData = fts.retrieveFilesForEquipment("LIC", null, null);
        // Null XML leaves the list empty, so the caller gets a zero-length array rather than null.
        if (xmlData != null) {
            Env data = new Env();
            StringReader sr = new StringReader ( xmlData );
            int r = data.load(sr, "LKF");
            // A load result of 2 is treated as a parse failure: it is logged and the empty array
            // is returned. Any other result reads the entries.
            if ( r == 2) {
                log.error("Unable to parse result from server!");
            } else {
                ArrayList<Env> entries = data.getList("entries");
                Iterator<Env> i = entries.iterator();
                while ( i.hasNext() ){
                    Env e = i.next();
                    // Prefixes each name with the LIC directory, e.g. an entry named a.xml becomes
                    // LIC/a.xml.
                    String name = "LIC/"+e.getString("name");
                    holder.add ( name );
                }
           }
        }

        String[] rc = new String[holder.size ()];
        return holder.toArray ( rc );
    }


    /**
     * The order matters: the server must run before an address and a download are registered, and
     * the element is invoked last with the credentials that registration produced.
     */
    public void installLicense(String filename) {
       MOID match = IMLookup.queryOne("no.dravivio.ssh.SFTP", (RID) null);
       FileTransferService fts = (FileTransferService) IMLookup.createProxy(match);
       // Makes one attempt to start the server. A failure is logged and rethrown as
       // AttributesOperationException carrying the cause's message.
       if (!fts.isImplementationRunning()) {
           // Attempt to start the SSH Server since it is not running
           // for some reason - then give up
           try {
               fts.startImplementation();
           } catch (Exception ex) {
               log.error("Uable to start SSH Server.", ex);
               throw new AttributesOperationException("Uable to start SSH Server. ("+ex.getMessage()+")");
           }
       }
       // Checked again because startImplementation can return while the server is still down. The
       // embedded or external hint is added only when that flag can be read; an error while
       // reading it is swallowed.
       if (!fts.isImplementationRunning()) {
            String msg = "Unable to start SSH Server.\n";
            Boolean internal = null;
            try {
               internal = fts.getIsEmbeddedImplementation();
            } catch (Exception ignore) {}
            if (internal != null)
                if (internal)
                    msg += ERR_INTERNAL_SERVER + "\n";
                else
                    msg += ERR_EXTERNAL_SERVER + "\n";
            msg += ERR_CHECK_SSH_SERVER;
            throw new AttributesOperationException(msg);
       }
       // local address facing the NE
       String myIf = NetworkUtil.getLocalAddress(moid.getResourceId().getId(), 80);
       // myIf is the local address facing the element, found from the element's id and port 80.
       // The service is asked which server address the element can reach through it.
       String serverAddressPort = fts.accessibleServerIP(myIf);
       // IP comes on format IP:Port if exists, otherwise defaulted to 22
       int split = serverAddressPort.indexOf(":");
       // Splits at the first colon: a:2222 gives host a and port 2222, while a bare a keeps the
       // whole string as host. The port text is parsed with new Integer further down.
       String serip = ((split != -1) ? serverAddressPort.substring(0, serverAddressPort.indexOf(":")) : serverAddressPort);
       String serport = ((split != -1) ? serverAddressPort.substring(serverAddressPort.indexOf(":")+1) : "22");
       // Registers the file for download from this interface. The returned map holds the host key
       // and private key as byte arrays and the user name as a String, cast accordingly below.
       Map<String, Object> keyMap = fts.registerDownload(myIf, "LIC", filename );
       // Create params
       String serrsa = new String ( (byte[]) keyMap.get("host-key"));
       String prirsa = new String ( (byte[]) keyMap.get("private-key"));
       String user = (String) keyMap.get("user-name");
       // These names are the arguments of the element's installLicense operation, which is invoked
       // through the inherited resource on this bean's moid.
       AttributeList params = new AttributeList();
       params.add("licenseKeyFile", filename);
       params.add("serverIP", new IPAddress(serip));
       params.add("serverPort", new Integer(serport));
       params.add("serverUser", user);
       params.add("serverRSAKey", serrsa);
       params.add("privateRSAKey", prirsa);
       // call license installation
       resource.invoke(moid, "installLicense", params);
    }

    /**
     * Asks the element to cancel, with force set to false.
     */
    public void cancel() {
       AttributeList params = new AttributeList();
       params.add("force", Boolean.FALSE);
       resource.invoke(moid, "cancel", params);
    }

}
