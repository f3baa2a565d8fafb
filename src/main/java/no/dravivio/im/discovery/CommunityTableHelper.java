package no.dravivio.im.discovery;

import no.dravivio.common.util.NetworkUtil;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

import org.apache.log4j.Category;

/**
 * <p/>Hjelpeklasse for Axx Discovery til å lese/sette verdier i <code>Communities</code>-tabellen
 * i CMIP (M)ME.
 */
public class CommunityTableHelper {
    private static Category cat =
            Category.getInstance("im.discovery.CommunityTableHelper");

    private RID rid;
    private ManagementServer server;
    private IPAddress ipAddress;

    /**
     * Oppretter hjelperen for community-tabellen
     * @param server ManagementServer
     * @param rid Resource-ID
     * @param address IPAdress til mgt-systemet
     */
    public CommunityTableHelper(ManagementServer server, RID rid, IPAddress address) {
        this.rid = rid;
        this.server = server;
        this.ipAddress = address;
    }

    /**
     * Henter egen ip-adresse. AxxDiscovery tar utgangspunkt i en hostname i
     * <code>ipAddress</code>, men i noen (VPN)-miljøer kan linuxboksen tro at den selv har en annen
     * ip-aresse enn man får oppgitt via <code>ipAddress</code>. I disse situasjonene brukes den lokale
     * adressen mot <code>ipAddress</code>.
     * @return ip-adressen til mgt-systemet.
     */
    public IPAddress getMyIp() {
        // Asks which local address reaches the device on port 161 (SNMP); null falls back to the
        // configured address.
        String myIp = NetworkUtil.getLocalAddress(ipAddress.toString(), 161);
        return (myIp == null) ? ipAddress : new IPAddress(myIp);
    }

    /**
     * Lager AxxMBTableMBean-mbean for community-tabellen (<code>Snmp</code> under <code>Users</code>)
     * @return Table MBean, evt. null hvis den ikke kan hentes.
     */
    private AxxMBTableMBean getCommunityTable() {
        AxxMBTableMBean table = null;
        try {
            MOID queryMoid = new MOID(null, "device", rid);
            MOIDList list = server.queryMBeans(queryMoid);
            // Zero or several devices for this rid are both treated as unreadable.
            if (list != null && list.size() == 1) {
                MOID deviceMoid = list.getMOID(0);
                AttRef users = (AttRef) server.getAttribute(deviceMoid, "Users");

                TableRef snmp = (TableRef) server.getAttribute(users.getMoid(), "Snmp");
                if (snmp != null && snmp.getMoid() != null) {
                    table = (AxxMBTableMBean) MBeanProxy.createInstance(snmp.getMoid(), server);
                }

            } else {
                // Every failure here, thrown or not, ends as a null table, so callers cannot tell
                // it apart from a missing table.
                cat.error("Could not read community table for " + rid);
            }
        } catch (Exception e) {
            cat.error("Caught exeption", e);
        }
        return table;
    }

    /**
     * Finner raden i community-tabellen som input <code>IpAdress</code> er lik <code>myIp</code>.
     * @return Raden i tabellen, eller <code>null</code> om den ikke finnes.
     * @throws OperationException ved feil
     * @throws MBeanException ved feil
     */
    private MOID getCommunityRow() throws OperationException, MBeanException {
        MOID retValue = null;
        IPAddress myIp = getMyIp();
        AxxMBTableMBean table = getCommunityTable();
        if (table != null) {
            // Finn riktig raden
            MOID[] rows = table.getRows();
            if (rows != null && rows.length > 0) {
                int i = 0;
                boolean found = false;
                while (!found && i < rows.length) {
                    // The stored address is compared with the local address as found by getMyIp,
                    // not with the configured one.
                    IPAddress storedAddress = (IPAddress) server.getAttribute(rows[i], "IpAddress");
                    // Scanning stops at the first matching row; duplicate rows for the same
                    // address are never seen.
                    if (storedAddress.equals(myIp)) {
                        found = true;
                    } else {
                        i++;
                    }
                }
                if (found) {
                    retValue = rows[i];
                }
            }
        }
        return retValue;
    }

    /**
     * Setter verdien för <code>TrapEnabled</code> til <code>enable</code> for ip-addressen til M(M)E
     * @param communityString Community-string for en ny rad
     * @param enable Skru trap på/av
     * @return Status, 1 hvis en ny rad ble lagt til, ellers 0
     * @throws OperationException ved feil
     * @throws MBeanException ved feil
     */
    public int setTrapEnabled(String communityString, boolean enable) throws OperationException, MBeanException {
        IPAddress myIp = getMyIp();
        // Finn riktig raden
        MOID rowMoid = getCommunityRow();
        // With no row there is nothing to disable, so no row is created just to store false.
        if (!enable && rowMoid == null) {
            return 0;
        } else if (rowMoid != null) {
            // update eksisterande raden
            Attribute a = new Attribute("TrapsEnable", new Boolean(enable));
            server.setAttribute(rowMoid, a);
            return 0;
        } else if (enable && rowMoid == null) {
            // Lag ny rad for denne ip-addressa
            AxxMBTableMBean table = getCommunityTable();
            if (table == null) {
                cat.error("Could not add community row for " + rid + ", community table unavailable");
                return 0;
            }
            AttributeList alist = new AttributeList();
            alist.add(new Attribute("IpAddress", myIp));
            alist.add(new Attribute("Password", communityString));
            // The access-right code is taken as given.
            alist.add(new Attribute("AccessRight", new AxxEnum(3)));
            alist.add(new Attribute("TrapsEnable", new Boolean(enable)));
            table.addRow(alist);
            return 1;
        }
        return 0;
    }

    /**
     * Henter ut om trap er enablet eller ikke.
     * @return Status
     * @throws OperationException ved feil
     * @throws MBeanException ved feil
     */
    public boolean isTrapsEnabled() throws OperationException, MBeanException {
        boolean trapsEnabled = false;
        // finn riktig raden
        MOID rowMoid = getCommunityRow();
        if (rowMoid != null) {
            Boolean trapsEnabledValue = (Boolean) server.getAttribute(rowMoid, "TrapsEnable");
            // A missing attribute counts as traps disabled.
            if (trapsEnabledValue != null) {
                trapsEnabled = trapsEnabledValue.booleanValue();
            }
        }
        return trapsEnabled;
    }

}
