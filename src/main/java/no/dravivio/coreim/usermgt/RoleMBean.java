/*
 * Declares reading and writing a role's named resource text by id.
 */
package no.dravivio.coreim.usermgt;

import no.dravivio.mgt.Mo;

public interface RoleMBean extends Mo {

    public String getResource(String id);
    public void setResource(String id, String data);
    
}
