/*
 * Derives the NIMOperation enum from the element's NonIntrusiveMonitoring value, which the
 * framework supplies because getRequiredAttributes names it.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * This will use one of three possible values from NE:
 * {NotSupported, Add, Delete} => {None, Add, Remove}
 */
public class CTPNimOperationAtt implements CustomAttributeGetter, IMC {
    private static final int NIMOP_ADD = 1;
    private static final int NIMOP_DEL = 2;
    private static final int NIMOP_NONE = 3;

    private static final String ATTR_NIMOP = "NonIntrusiveMonitoring";
    private static final String ENUM_NIMOP = "NIMOperation";
    
    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
        int value = NIMOP_NONE; // default!
        // Starting at 1 means a missing or non-AxxEnum value falls into the default branch and
        // yields 3.
        int neIntVal = NIMOP_ADD;
        Object neValue = requiredAttributes.getValue(ATTR_NIMOP);
        if (neValue != null && neValue instanceof AxxEnum) {
            neIntVal = ((AxxEnum)neValue).value();
        }
        // Element 2 gives 2 and element 3 gives 1; element 1 or any other number keeps the result
        // at 3.
        if (neIntVal == NIMOP_DEL || neIntVal == NIMOP_NONE) {
            value = neIntVal == NIMOP_DEL ? NIMOP_DEL : NIMOP_ADD;
        }
        return new AxxEnum(value, ENUM_NIMOP);
    }
    
    public String[] getRequiredAttributes() {
        return new String[] { ATTR_NIMOP };
    }
    
    /**
     * No post-processing of the fetched attributes is needed.
     */
    public void handleAttributesHook(AttributeList list) { }
}
