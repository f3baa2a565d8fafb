/*
 * Turns a boolean alarm flag into a display colour. The framework supplies the attributes named by
 * getRequiredAttributes, and getAttribute reads the flag back by name.
 */
package no.dravivio.im.vines.oam;

import java.awt.Color;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Custom attribute providing a readable alarm column for the MEP nodes:
 * red when alarms are present, white otherwise.
 */
public class IsMEPAlarmPresent extends AbstractCustomImplementation implements
        CustomAttributeGetter {

    public Object getAttribute(MOID oMoid, String strAttributeName,
            AttributeList oRequiredAttributes, MBeanContext oContext) {
        Attribute oAttribute = oRequiredAttributes
                .getAttribute(strAttributeName);
        // Unboxed in the if below, so a null flag throws NullPointerException instead of giving
        // white.
        Boolean bHasAlarms = (Boolean) oAttribute.getValue();
        if (bHasAlarms) {
            // Red, given as separate red, green and blue components (239, 35, 83).
            return new Color(0xef, 0x23, 0x53);
        } else {
            // The one-int constructor takes packed 0xRRGGBB, so 0xffffff is white.
            return new Color(0xffffff);
        }
    }

    public String[] getRequiredAttributes() {
        return new String[] { "IsMEPAlarmPresent" };
    }
}
