/*
 * Presents one E1's AIS alarm reporting flag as a filter-style managed object. Reads and writes go
 * to the matching E1 object, converting between the E1's Boolean and an AxxEnum of type
 * ALARM_REPORTING_FILTER. The E1 MOID is derived from this object's index on first use and then
 * cached.
 */
package no.dravivio.im.vines.notification;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.OperationException;

/**
 * Granular notification filter class.
 */
public class AlarmReportingE1 extends DefaultDynamicMBean implements IMC {

    /**
     * Null until getE1 first builds it.
     */
    private MOID e1Moid = null;

    public AlarmReportingE1 (MBeanInfo ourInfo) {
        super (ourInfo);
    }

    /**
     * Builds the E1 MOID from this moid's index part prefixed with 47: on the same resource, e.g.
     * index 3 gives 47:3.
     */
    public MOID getE1() {
        if (e1Moid == null) {
            String idx = MOIDUtil.getIndexPart(moid);
            e1Moid = new MOID("no.dravivio.im.vines.pdh.E1", "47:"+idx, moid.getResourceId());
        }
        return e1Moid;
    }

    public AxxEnum getAisAlarms () {
        Boolean value = (Boolean)resourceGetAttribute(getE1(), "AisAlarms");

        // true maps to enum value 1 and false to 0.
        int enum_value = value.booleanValue() ? 1 : 0;
        AxxEnum enum_obj = new AxxEnum(enum_value, "ALARM_REPORTING_FILTER");

        return enum_obj;
    }

    /**
     * Sends a single attribute through setAttributes so the AisAlarms conversion happens in one
     * place.
     */
    @Override
    public void setAttribute (Attribute attribute) throws MBeanException, OperationException {
        AttributeList list = new AttributeList();
        list.add(attribute);
        setAttributes(list);
    }

    @Override
    public AttributeList setAttributes (AttributeList attributes) throws MBeanException, OperationException {
        // replace the AisAlarms attribute to have a Boolean value instead of an AxxEnum
        Attribute filt = attributes.getAttribute("AisAlarms");
        if (filt != null) {
            // Enum value 1 becomes TRUE and any other value FALSE. The list is changed in place
            // and also returned.
            AxxEnum value = (AxxEnum)filt.getValue();
            Boolean bool_obj = value.value() == 1 ? Boolean.TRUE : Boolean.FALSE;
            attributes.set("AisAlarms", bool_obj);
        }

        resourceSetAttributes(getE1(), attributes);

        return attributes;
    }
    
}
