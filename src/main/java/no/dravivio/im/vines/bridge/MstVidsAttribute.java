/*
 * Wraps the raw bytes of the required Vids attribute in an MstVidList and returns that as the
 * attribute value.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.im.common.ByteArray;
import no.dravivio.im.common.MstVidList;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class MstVidsAttribute extends AbstractCustomImplementation implements
        CustomAttributeGetter
{

    public MstVidsAttribute()
    {
        super();
    }

    public Object getAttribute(MOID moid, String attributeName,
            AttributeList requiredAttributes, MBeanContext context)
    {

        // Vids must hold a ByteArray, or the cast throws ClassCastException.
        ByteArray input = (ByteArray) requiredAttributes.getValue("Vids");
        return new MstVidList(input.byteValue());     
    }

    public String[] getRequiredAttributes()
    {
        return new String[] {"Vids"};
    }

}
