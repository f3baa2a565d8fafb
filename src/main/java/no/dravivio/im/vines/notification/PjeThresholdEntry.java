/*
 * Acts as a PJE threshold table row that stores no threshold itself: it works out once which AU4
 * or AU4_4c termination point its own MOID refers to. It then reads PjeThreshold from that point
 * and sends every write there. The object id it parses is the one built by
 * PjeThresholdTableStrategy, so the two must agree on format.
 */
package no.dravivio.im.vines.notification;

import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.OperationException;

public class PjeThresholdEntry extends DefaultDynamicMBean implements IMC {
    /**
     * Null until the first getTP call, then reused for the life of this object.
     */
    private MOID tpMoid = null;
    private static final int _CID_AU4 = 16;
    private static final int _CID_AU4_4C = 19;

    public PjeThresholdEntry(MBeanInfo info) {
        super(info);
    }

    /**
     * Get the moid of the AU4/AU4_4c termination point this threshold entry
     * refers to, derived from the class id and index of this entry's moid.
     */
    public MOID getTP() {
        if (tpMoid == null) {
            String classname = "";
            String classid = "";
            String clId = moid.getObjectId().toString();
            // Takes the text between the first dot and the first colon; for an id such as
            // "PjeThresholdEntry.16:5" this gives "16". A non-numeric result makes parseInt throw
            // NumberFormatException.
            clId = clId.substring(clId.indexOf(".") + 1, clId.indexOf(":"));
            int clIdInt = Integer.parseInt(clId);

            // With no default branch, any class id other than 16 or 19 leaves both classname and
            // classid as empty strings.
            switch (clIdInt) {
                case _CID_AU4:
                    classname = "no.dravivio.im.vines.sdh.AU4";
                    classid = "16";
                    break;
                case _CID_AU4_4C:
                    classname = "no.dravivio.im.vines.sdh.AU4_4c";
                    classid = "19";
                    break;
            }

            // The target keeps the index part and resource id of this entry's MOID, so it points
            // at the matching row of the source class.
            String idx = MOIDUtil.getIndexPart(moid);

            tpMoid = new MOID(classname, classid + ":" + idx, moid.getResourceId());

        }

        return tpMoid;
    }

    public Long getPjeThreshold() {
        // Cast to Long, so the target must return a Long or null for this attribute.
        return (Long) resourceGetAttribute(getTP(), "PjeThreshold");
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes)
            throws MBeanException, OperationException {
        resourceSetAttributes(getTP(), attributes);
        // Returns the caller's list unchanged, not what the target reports as set.
        return attributes;
    }
}
