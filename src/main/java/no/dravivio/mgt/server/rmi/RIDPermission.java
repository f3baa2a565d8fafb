/*
 * Permission bound to one RID, named by its string form and carrying no actions. implies checks
 * MBeanPermission requests against that RID and grants every other permission type.
 */
package no.dravivio.mgt.server.rmi;

import java.security.Permission;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.MBeanPermission;

public class RIDPermission extends Permission {

    private static final long serialVersionUID = 1L;

    private final RID rid;

    public RIDPermission(RID rid) {
        super(rid.toString());
        this.rid = rid;
    }

    public boolean equals(Object obj) {
        return obj instanceof RIDPermission && ((RIDPermission) obj).rid.equals(rid);
    }

    public String getActions() {
        return null;
    }

    public int hashCode() {
        return rid.hashCode();
    }

    public boolean implies(Permission permission) {
        if (permission instanceof MBeanPermission) {
            MOID moid = ((MBeanPermission)permission).getMoid();
            RID rid = moid.getResourceId();            
            // A MOID whose resource id is null, or equals this rid, is implied; any other RID is
            // refused.
            return rid == null || rid.equals(this.rid);
        }
        return true;
    }
}
