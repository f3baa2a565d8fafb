/*
 * Custom getter that derives a slot number from index 1 of the requested MOID. getAttribute parses
 * that index as an integer and returns it boxed. Any exception is logged and yields 0, so 0 also
 * stands for a parse failure. No required attributes are requested.
 */
package no.dravivio.im.vines.customatt;

import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class SlotNumberFromMoidGetter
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
            // For a MOID whose index 1 is 3, the result is Integer 3.
            return new Integer(MOIDUtil.parseIntIndexAt(moid, 1));
        }
        catch (Exception e) {
            log.error("Unable to resolve port from MOID", e);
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
