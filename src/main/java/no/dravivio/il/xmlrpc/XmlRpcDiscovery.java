package no.dravivio.il.xmlrpc;

import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.il.axxrpc.AxxRpcException;
import no.dravivio.mgt.EquipmentCommunicationException;
import no.dravivio.mgt.EquipmentDiscovery;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.deploy.EqConfigContainer;
import no.dravivio.mgt.deploy.XMLEquipmentLoader;

/**
 * Finds and loads a device that answers XML-RPC. The device is at host[:port]; without a port
 * in the host the setting XmlRpc.port (properties, then the profile; default 80) gives it. The
 * login tells the device's equipment type and serial number; a type is supported when it has an
 * "xmlrpc" mapping.
 */
public class XmlRpcDiscovery implements EquipmentDiscovery {

    private static Logger log = Logger.getLogger();

    private static final String PORT = "XmlRpc.port";
    /** Message id of a login the device refused. */
    private static final int LOGIN_REFUSED = 100;

    private XmlRpcAdapter adapter;
    private String user;
    private String password;
    private String eqType;
    private String serialNumber;
    private String authMessage;

    public boolean connect(String host, String port, String user, String password) {
        return connect(host, port, user, password, new Properties());
    }

    /**
     * The port argument is not used: callers pass the community there.
     */
    public boolean connect(String host, String port, String user, String password, Properties props) {
        String devicePort = props.getProperty(PORT);
        if (devicePort == null && ApplicationRunner.getCurrentProfile() != null)
            devicePort = ApplicationRunner.getCurrentProfile().getProperty(PORT);
        int colon = host.lastIndexOf(':');
        if (colon != -1 && host.indexOf(':') == colon) {
            devicePort = host.substring(colon + 1);
            host = host.substring(0, colon);
        }
        adapter = new XmlRpcAdapter(host, devicePort == null ? 80 : Integer.parseInt(devicePort));
        this.user = user;
        this.password = password;
        return true;
    }

    /**
     * Logs on to the device.
     * @throws EquipmentCommunicationException (message id 100) when the device refuses the user
     */
    public boolean validateUser() throws Exception {
        try {
            Map<String, Object> info = adapter.login(user, password);
            eqType = (String) info.get("type");
            serialNumber = (String) info.get("serial");
            return true;
        } catch (AxxRpcException e) {
            authMessage = e.getMessage().substring(e.getMessage().indexOf(':') + 1);
            throw new EquipmentCommunicationException(LOGIN_REFUSED, authMessage, e, null);
        }
    }

    public boolean discover() {
        try {
            if (eqType == null)
                validateUser();
        } catch (Exception e) {
            log.debug("Device login failed", e);
            return false;
        }
        return support(eqType);
    }

    public MOID load(String equipmentType, Properties properties, String resourceId, String NEName, RID rid,
                     boolean isParented) {
        eqType = equipmentType;
        return load(rid);
    }

    /**
     * Puts the device's resource into the MBean container and loads its equipment.
     */
    public MOID load(RID rid) {
        addResource(rid);
        XMLEquipmentLoader loader = new XMLEquipmentLoader();
        MOID root = loader.load(rid, eqType);
        getContainer().getMResource(rid).startup();
        return root;
    }

    /**
     * Puts the device's resource into the MBean container; its equipment is loaded later.
     * @return the root object of the equipment type
     */
    public MOID loadRoot(String equipmentType, Properties properties, String resourceId, String NEName, RID rid) {
        eqType = equipmentType;
        addResource(rid);
        EqConfigContainer cont = (EqConfigContainer) ConfigManager.Default.lookup().getTypeManager("loader")
                .getContainer(eqType, true);
        return new MOID(cont.getRootClass(), cont.getRootOid(), rid);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * A device reached over XML-RPC is always addressed on its own.
     */
    public boolean isBroadcastAddress() {
        return false;
    }

    public String getEqType() {
        return eqType;
    }

    public boolean support(String eqType) {
        return eqType != null
                && ConfigManager.Default.lookup().getTypeManager("xmlrpc").getContainer(eqType, false) != null;
    }

    public String getAuthMessage() {
        return authMessage;
    }

    private void addResource(RID rid) {
        getContainer().insertMResource(new XmlRpcResource(rid, eqType, adapter));
    }

    private static MBeanContainer getContainer() {
        return (MBeanContainer) ServiceLocator.getInstance().lookup("MBeanContainer", true);
    }
}
