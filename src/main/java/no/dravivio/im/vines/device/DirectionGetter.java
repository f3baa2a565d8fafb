package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * This class is used to provide custom property <code>Direction</code> in <code>TOD1PPSPort</code>.
 */
public class DirectionGetter extends AbstractCustomImplementation implements CustomAttributeGetter {

	/**
	 * Short-cut for <code>Direction</code> attribute.
	 */
	private static final String ATT_DIRECTION = "Direction";
	
	/**
	 * Custom class does not have any required attributes.
	 */
	private static final String[] REQ_ATTS = new String[0];
	
	public DirectionGetter() {

	}

    public Object getAttribute(final MOID moid, final String an, final AttributeList in, final MBeanContext ctx) {

        String idx = MOIDUtil.getIndexPart(moid); // -- get index part of the moid

        // Index part "1.1" gives direction 1; any other index gives 2.
        int direction_value = idx.equals("1.1") ? 1 : 2;

        return new AxxEnum(direction_value, "TOD1PPSPORT_DIRECTION");
    }

    /**
     * This class does not have any required attributes.
     * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getRequiredAttributes()
     * @return array with required attributes.
     */
    public String[] getRequiredAttributes() {

       // The same shared empty array is returned on every call.
       return REQ_ATTS;
    }

}
