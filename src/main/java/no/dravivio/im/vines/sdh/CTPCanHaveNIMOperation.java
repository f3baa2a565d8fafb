/*
 * Answers, as a custom operation, whether a CTP can take non-intrusive monitoring: true only when
 * its NonIntrusiveMonitoring value is the Integer 2 or 3.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomOperation;

public class CTPCanHaveNIMOperation extends AbstractCustomImplementation implements CustomOperation {
    private static final String ATTR_NIMOP = "NonIntrusiveMonitoring";

    public Object invoke(MOID moid, String operationName, Object[] params, MBeanContext context) {
        Object value = context.getResource().getAttribute(moid, ATTR_NIMOP, true);
        // Null or a non-Integer value, such as an AxxEnum, gives false.
        if (value != null && value instanceof Integer) {
            int intval = ((Integer)value).intValue();
            return (intval == 3 || intval == 2) ? true : false;
        }
        return Boolean.FALSE;
    }
}
