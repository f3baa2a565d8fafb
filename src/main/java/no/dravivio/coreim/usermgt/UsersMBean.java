package no.dravivio.coreim.usermgt;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

/**
 * 
 * MBean interface for UsersMBeans
 * 
 */
public interface UsersMBean extends Mo {

    /**
     * Remove a User mbean
     * 
     * @param user The MOID for User mbean
     */
    public void removeUser(MOID user);

    /**
     * Adds a user
     *
     * @param atts The AttributeList for User
     * @return MOID
     */
    public MOID addUser(AttributeList atts);
}
