/*
 * Same shape as the linktrace start flag: nothing is stored, so a value of true written here never
 * shows up on a later read.
 */
package no.dravivio.im.vines.oam;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

/**
 * Custom attribute for the loopback start button flag; always reads false
 * and ignores writes.
 */
public class StartLoopbackAttribute extends AbstractCustomImplementation implements
        CustomAttributeGetter, CustomAttributeSetter {

    public Object getAttribute(MOID oMoid, String strAttributeName,
            AttributeList oRequiredAttributes, MBeanContext oContext) {
        // Ignores the MOID, name, supplied attributes and context alike.
        return Boolean.FALSE;
    }

    public String[] getRequiredAttributes() {
        // Null, not an empty array, so the getter gets no required attributes.
        return null;
    }
    
    /**
     * Drops the value without storing or sending it anywhere.
     */
    public void setAttribute(MOID oMoid, String strAttributeName,
            Object oAttributeValue, MBeanContext oContext) {
        // Do nothing
    }
}
