/*
 * Management interface of a VLAN root, giving the MOIDs of its VLAN and MSTP tables, MOIDs that
 * describe GUI constraints, a name alias, and whether MSTP mode is on.
 */
package no.dravivio.im.tech.bridge;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;

public interface VLANRootMBean extends Mo
{

    public String getVLANNameAlias();


    public MOID getVLANConstraintDescription();


    public MOID getVLANPortConstraintDescription();

    public MOID getVLANTable();


    public MOID getMSTPTable();


    public MOID getMSTPConstraintDescription();


    public MOID getMSTPVLANConstraintDescription();


    /**
     * Indicates if the Bridge supports the MSTP Vlan mode.
     */
    public boolean isMSTPMode();
}
