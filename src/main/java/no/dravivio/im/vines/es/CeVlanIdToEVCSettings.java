/*
 * Presents UseDefaultMapping to callers as a Boolean, while the underlying resource holds 1 for
 * true and 2 for false. Reads go through getAttributes, which converts after the superclass read.
 * Writes go through setAttributes, which converts the Boolean back and then forces
 * UseDefaultMapping to 2 when DefaultServiceId has value 0. The single-attribute getAttribute and
 * setAttribute are routed through the list forms, so the conversions apply on every path.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.OperationException;

public class CeVlanIdToEVCSettings extends DefaultDynamicMBean {
    private static final String ATTS_USE_DEFAULT = "UseDefaultMapping";
    private static final String ATTS_DEFAULT_SID = "DefaultServiceId";

    public CeVlanIdToEVCSettings(MBeanInfo info) {
        super(info);
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeOperationException {
        // Routed through getAttributes so the Integer-to-Boolean conversion also applies to single
        // reads.
        AttributeList allAtts = getAttributes(new String[]{attribute});
        return allAtts.getValue(attribute);
    }
    
    @Override
    public AttributeList getAttributes(String[] attributes) {
        AttributeList rc = super.getAttributes(attributes);
        readConvert_UseDefault(rc);
        return rc;
    }
    
    @Override
    public void setAttribute(Attribute attribute) throws MBeanException, OperationException {
        AttributeList lst = new AttributeList();
        lst.add(attribute);
        setAttributes(lst);
    }
    
    @Override
    public AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException {
        // Order matters: the Boolean is converted first, so the service-id step then finds an
        // Integer for its cast.
        writeConvert_UseDefault(attributes);
        writeConvert_ServiceId(attributes);
        return super.setAttributes(attributes);
    }
    
    private void readConvert_UseDefault(AttributeList rc) {
        Object test_value = rc.getValue(ATTS_USE_DEFAULT);
        if (test_value instanceof Integer) {
            // Only 1 maps to true; 2 or any other Integer reads as false.
            Boolean converted = ((Integer)test_value).intValue() == 1 ? Boolean.TRUE : Boolean.FALSE;
            rc.set(ATTS_USE_DEFAULT,converted);
        }
    }

    private void writeConvert_UseDefault(AttributeList rc) {
        Object test_value = rc.getValue(ATTS_USE_DEFAULT);
        if (test_value instanceof Boolean) {
            // false is written as 2, not 0.
            Integer converted = ((Boolean)test_value).booleanValue() ? new Integer(1): new Integer(2);
            rc.set(ATTS_USE_DEFAULT,converted);
        }
    }
    
    private void writeConvert_ServiceId(AttributeList rc) {
        AxxEnum srv_id = (AxxEnum)rc.getValue(ATTS_DEFAULT_SID);
        if (srv_id != null) {
            // Service id 0 forces UseDefaultMapping to 2. This overrides a true sent in the same
            // call, and the value is set even when the request carried no UseDefaultMapping.
            if (srv_id.value() == 0) {
                Integer use_val = (Integer)rc.getValue(ATTS_USE_DEFAULT);
                if (use_val == null || (use_val.intValue() != 2)) {
                    rc.set(ATTS_USE_DEFAULT, new Integer(2));
                }
            }
        }
    }
}
