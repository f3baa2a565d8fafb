/*
 * Exposes AutoUnstructureOnXcDelete on a device bean by reading and writing it on the matching NE
 * bean, which is looked up again on each call. When no NE is found or the call to it throws, the
 * local field is used instead. A set made without an NE is therefore seen by later gets.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;

public class Device extends DefaultDynamicMBean implements IMC {

    private static final long serialVersionUID = -4759734500546011665L;
    /**
     * Local value of 'AutoUnstructureOnXcDelete', used when the NE
     * cannot be found or accessed.
     */
    private transient int auto_unstruct_val = 1;

    public Device(MBeanInfo minfo) {
        super(minfo);
    }

    public AxxEnum getAutoUnstructureOnXcDelete() {
        AxxEnum res = null;
        MOID ne = getNE();
        if (ne == null) {
            res = new AxxEnum(auto_unstruct_val, "no.dravivio.im.TMN:UNSTRUCTURE");
        } else {
            try {
                // Any exception from the server falls back to the local value, not only a missing
                // attribute.
                res = (AxxEnum) context.getManagementServer().getAttribute(ne, "AutoUnstructureOnXcDelete");
            } catch (Exception ex) {
                res = new AxxEnum(auto_unstruct_val, "no.dravivio.im.TMN:UNSTRUCTURE");
            }
        }
        return res;
    }

    private MOID getNE() {
        MOID ne = null;
        // The NE is found by object id "NE:" plus this device's resource id; resource id 12 gives
        // "NE:12". Only the first match is used, and an empty result gives null.
        MOIDList nelist = context.getManagementServer().queryMBeans(new MOID("no.dravivio.im.NE", "NE:" + moid.getResourceId(), new RID("DBResource")));
        if (!nelist.isEmpty()) {
            ne = nelist.getMOID(0);
        }
        return ne;
    }

    public void setAutoUnstructureOnXcDelete(AxxEnum val) {
        MOID ne = getNE();
        if (ne == null) {
            auto_unstruct_val = val.value();
        } else {
            try {
                context.getManagementServer().setAttribute(ne, new Attribute("AutoUnstructureOnXcDelete", val));
            } catch (Exception ex) {
                auto_unstruct_val = val.value();
            }
        }

    }
}
