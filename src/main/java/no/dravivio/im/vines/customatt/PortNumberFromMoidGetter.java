/*
 * Custom getter that derives a port number from the requested MOID instead of reading stored data.
 * getAttribute parses index 2 of the MOID as an integer and returns it boxed. Any exception during
 * parsing is logged and yields 0. No required attributes are requested.
 */
package no.dravivio.im.vines.customatt;

import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class PortNumberFromMoidGetter
        extends AbstractCustomImplementation
        implements CustomAttributeGetter
{
    private static final Logger log = Logger.getLogger();

    /**
     * @see CustomAttributeGetter#getAttribute(MOID, String, AttributeList, MBeanContext)  
     */
    public Object getAttribute(MOID moid, String attName, AttributeList reqAtts, MBeanContext ctx)
    {
        try {
            return new Integer(MOIDUtil.parseIntIndexAt(moid, 2));
        }
        catch (Exception e) {
            log.error("Unable to resolve port from MOID", e);
            // With 0 as the fallback, a MOID whose index 2 is not numeric reads as port 0.
            return new Integer(0);
        }
    }

    /**
     * @see CustomAttributeGetter#getRequiredAttributes()  
     */
    public String [] getRequiredAttributes(){
        return new String[0];
    }
}
