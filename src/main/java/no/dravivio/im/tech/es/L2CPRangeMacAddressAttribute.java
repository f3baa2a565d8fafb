/*
 * Converts between the Integer stored on a managed object and L2CPRangeMacAddress: the getter
 * wraps the request value, and the setter writes the unwrapped last octet through the context's
 * resource.
 */
package no.dravivio.im.tech.es;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

/**
 * Maps an Integer attribute to and from an L2CPRangeMacAddress.
 */
public class L2CPRangeMacAddressAttribute extends AbstractCustomImplementation implements CustomAttributeGetter,
        CustomAttributeSetter {

    public Object getAttribute(MOID moid, String attName, AttributeList req, MBeanContext context) {
        Integer value = (Integer) req.getValue(attName);
        return new L2CPRangeMacAddress(value);
    }

    public String[] getRequiredAttributes() {
        return null;
    }

    public void setAttribute(MOID moid, String attName, Object val, MBeanContext context) {
        // val must be an L2CPRangeMacAddress or the cast throws ClassCastException; only the octet
        // is stored, not the printed address.
        Integer write_val = ((L2CPRangeMacAddress) val).getValue();
        context.getResource().setAttribute(moid, attName, write_val);

    }
}
