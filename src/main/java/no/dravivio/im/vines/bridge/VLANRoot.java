/*
 * Specializes the generic VLAN root for this bridge type. It supplies the VLAN name alias and the
 * constraint bean names for VLAN, VLAN port, MSTP and MSTP VLAN. It reports MSTP mode from the
 * spanning tree service's StpType attribute.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class VLANRoot extends no.dravivio.im.tech.bridge.VLANRoot {

    public VLANRoot(MBeanInfo info) {
        super(info);
    }

    public String getVLANNameAlias() {
        return "VlanName";
    }

    public String getVLANConstraintBean() {
        return "no.dravivio.im.vines.bridge.VLAN.GUI";
    }

    public String getVLANPortConstraintBean() {
        return "no.dravivio.im.vines.bridge.VLANPort.GUI";
    }

    protected String getMSTPConstraintBean() {
        return "no.dravivio.im.vines.bridge.MSTP.GUI";
    }

    protected String getMSTPVLANConstraintBean() {
        return "no.dravivio.im.vines.bridge.MSTP.VLAN.GUI";
    }

    public boolean isMSTPMode() {
        // Looks up the spanning tree service under a fixed object id on this bean's own resource.
        MOID spanningTreeService = new MOID( "no.dravivio.im.vines.bridge.SpanningTreeService", "169", moid.getResourceId());

        Integer stpType = (Integer)resourceGetAttribute(spanningTreeService, "StpType");
        if (stpType != null) {
            // Only a StpType of 2 counts as MSTP mode; a missing value gives false.
            return stpType.intValue() == 2;
        }
        return false;
    }

}
