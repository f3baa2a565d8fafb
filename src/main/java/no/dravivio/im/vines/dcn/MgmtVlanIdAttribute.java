/*
 * Presents the integer MngtVlanId attribute as an AxxMOIDEnum bound to the attribute's constraint
 * and the resource's container, and converts a selected enum back to an Integer when it is set.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class MgmtVlanIdAttribute extends AbstractCustomImplementation implements CustomAttributeGetter, CustomAttributeSetter{
    private static final String ATTR_MGMT_VLANID = "MngtVlanId";

    
    public String[] getRequiredAttributes() {
        return new String[] {ATTR_MGMT_VLANID} ;
    }

    public Object getAttribute(MOID moid, String an, AttributeList atts, MBeanContext ctx) {
        MBeanInfo info = ctx.getResource().getMBeanContainer().getMBeanInfo(moid);
        MBeanAttributeInfo att_info = info.getAttribute(an);
        AxxMOIDEnum rc = new AxxMOIDEnum(att_info.getConstraintId(), new ContId(moid.getResourceId().getId()));
        // The stored integer becomes the enum's string value, e.g. 5 becomes "5".
        rc.setValue(atts.getValue(an).toString());
    
        return rc;
    }

    public void setAttribute(MOID moid, String an, Object value, MBeanContext ctx) {
        
        // This reverses the getter: the enum's selected string is parsed back to an Integer. A
        // value that is not a decimal number makes new Integer throw NumberFormatException, and a
        // value that is not an AxxMOIDEnum fails the cast.
        String selected_value = (String)((AxxMOIDEnum)value).getValue();
        ctx.getResource().setAttribute(moid, an, new Integer(selected_value));
    }

}
