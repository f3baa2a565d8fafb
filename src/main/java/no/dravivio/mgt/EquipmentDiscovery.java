/*
 * Declares how equipment is reached and identified: connecting with host, port and credentials,
 * optionally with extra properties; validating the user; discovering the device; reporting its
 * serial number, type and auth message; and loading root or child managed objects as MOIDs.
 */
package no.dravivio.mgt;

import java.util.Properties;

public interface EquipmentDiscovery {

    public boolean connect(String host, String port, String user, String password);

    public boolean connect(String host, String port, String user, String password, Properties props);

    public boolean validateUser() throws Exception;

    public boolean discover();

    public MOID load(String equipmentType, Properties properties, String resourceId, String NEName, RID rid, boolean isParented);

    public MOID load(RID rid);

    public String getSerialNumber();

    public boolean isBroadcastAddress();

    public String getEqType();

    public boolean support(String eqType);

    public MOID loadRoot(String equipmentType, Properties properties, String resourceId, String NEName, RID rid);

    public String getAuthMessage();
}
