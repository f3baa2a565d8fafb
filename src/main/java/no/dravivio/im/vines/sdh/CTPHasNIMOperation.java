package no.dravivio.im.vines.sdh;

import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomOperation;

public class CTPHasNIMOperation extends AbstractCustomImplementation implements CustomOperation {
    private static final String ATTR_NIMOP = "NonIntrusiveMonitoring";

    public Object invoke(MOID moid, String operationName, Object[] params, MBeanContext context) {
        Object value = context.getResource().getAttribute(moid, ATTR_NIMOP, true);
        if (value != null && value instanceof Integer) {
            int intval = ((Integer)value).intValue();
            // Only the Integer values 2 and 4, the NIMs that NIMManager lists, count as having NIM;
            // a missing or non Integer value gives false.
            return (intval == 2 || intval == 4) ? true : false;
        }
        return Boolean.FALSE;
    }
}
