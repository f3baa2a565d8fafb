package no.dravivio.im;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.AxxLoginException;

/**
 * Management interface for a CraftMBean that represents a Resource in the AXXCRAFT OAM&P.
 */
public interface AXXCraftMBean extends Mo {

    /**
     * Connects to the provided equipment.
     *
     * @param user is the request context user
     * @param community - the community string to use for openning a connection to the equipment
     * @param host is the ip address
     *
     * @throws AxxLoginException if the NE reports failed login attempt
     *
     * @return the MOID of the loaded equipment, or null if nothing was loaded
     */
    public MOID connect(String user, String community, String host) throws AxxLoginException;

    /**
     * Intended to trigger an alarm reconciliation for the specified NE.
     */
    public void resynchAlarms(MOID neMoid);

    /**
     * Removes a equipment specified by parameter.
     *
     * @param rid - the identifier used to locate the equipment @return boolean,<code>True</code> if the equipment is sucessfully removed; <code>false</code> otherwise.
     */
    public boolean removeEquipment(RID rid);
}
