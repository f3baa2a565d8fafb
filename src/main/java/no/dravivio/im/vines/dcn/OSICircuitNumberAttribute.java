/*
 * Wraps a row's OsiCircuitNumber value in an AxxMOIDEnum tied to the requested attribute's
 * constraint and this resource's container, so it can be shown as a selectable choice.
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

public class OSICircuitNumberAttribute extends AbstractCustomImplementation implements
        CustomAttributeGetter{

    private static final String ATT_OSICIRCUITNUMBER    = "OsiCircuitNumber";
    
    public Object getAttribute(MOID moid, String an, AttributeList requiredAttributes, MBeanContext ctx) {

        MBeanInfo info = ctx.getResource().getMBeanContainer().getMBeanInfo(moid);
        MBeanAttributeInfo att_info = info.getAttribute(an);
        AxxMOIDEnum rc = new AxxMOIDEnum(att_info.getConstraintId(), new ContId(moid.getResourceId().getId()));
        // The value always comes from OsiCircuitNumber, whatever attribute name was requested, and
        // is stored in string form, e.g. 3 becomes "3".
        rc.setValue(requiredAttributes.getValue(ATT_OSICIRCUITNUMBER).toString());
    
        return rc;
    }

    public String[] getRequiredAttributes() {
        return new String[] {ATT_OSICIRCUITNUMBER};
    }

}
