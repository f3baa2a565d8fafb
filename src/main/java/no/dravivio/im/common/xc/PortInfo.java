package no.dravivio.im.common.xc;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * A row describing a port that cross connects can be made on: its "Id" (the port MOID), "Layer",
 * "Slot", "Port" and the attribute infos ("SelectInfo", "SelectInfo_n") of the cross connects
 * that fit it.
 */
public class PortInfo extends AttributeList {

    private static final long serialVersionUID = 1L;

    public MOID getPortId() {
        // Null if no Id is set. A value that is not a MOID throws ClassCastException.
        return (MOID) getValue("Id");
    }

    /**
     * @return the "Layer" value, or -1 if none is set
     */
    public int getLayer() {
        Object layer = getValue("Layer");
        if (layer instanceof AxxEnum) {
            return ((AxxEnum) layer).value();
        }
        // A Layer that is neither an AxxEnum nor a Number throws ClassCastException.
        return layer == null ? -1 : ((Number) layer).intValue();
    }

    public void setSlot(Object slot) {
        set("Slot", slot);
    }

    public void setPort(Object port) {
        set("Port", port);
    }

    public void setSelectInfo(MBeanAttributeInfo[] info) {
        set("SelectInfo", info);
    }

    /**
     * @param n the number of the group of cross connects the info is for
     */
    public void setSelectInfo(MBeanAttributeInfo[] info, int n) {
        set("SelectInfo_" + n, info);
    }

    /**
     * @return true if the MOID is a termination point on this port (its index starts with the
     *         port's slot and port)
     */
    public boolean includes(MOID something) {
        // Compares the port's slot-and-port text with index parts 1 to 2 of the MOID. A null MOID
        // is never included.
        return something != null
            && MOIDUtil.getSlotDotPort(getPortId()).equals(MOIDUtil.getIndexPart(something, 1, 2));
    }

    /**
     * @return the slot number of the MOID's index
     */
    public static Integer getSlot(MOID m) {
        return new Integer(MOIDUtil.getSlotNr(m));
    }

    /**
     * @return the port number of the MOID's index
     */
    public static Integer getPort(MOID m) {
        return new Integer(MOIDUtil.getPortNr(m));
    }
}
