/*
 * Converts between the Integer stored on a managed object and InformationRate: the getter wraps
 * the value taken from the request list, and the setter unwraps it and writes it to the context's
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
 * Maps an Integer attribute to and from an InformationRate.
 */
public class InformationRateAttribute extends  AbstractCustomImplementation  implements CustomAttributeGetter, CustomAttributeSetter  {

    public Object getAttribute(MOID moid, String attName, AttributeList req, MBeanContext context) {
        // If the list yields null, the result is an InformationRate holding null, whose text is
        // "0".
        Integer value = (Integer) req.getValue(attName);
        return new InformationRate(value);
    }

    public String[] getRequiredAttributes() {
        return null;
    }

   public void setAttribute(MOID moid, String attName, Object val,MBeanContext context) {
       // val must be an InformationRate, otherwise the cast throws ClassCastException.
       Integer write_val = ((InformationRate) val).getValue();
       context.getResource().setAttribute(moid, attName, write_val);

   }

}
