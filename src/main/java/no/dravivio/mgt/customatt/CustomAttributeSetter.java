package no.dravivio.mgt.customatt;

import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;

/**
 * Use this interface for customize setAttribute.
 * 
 */
public interface CustomAttributeSetter extends CustomImplementation {
    /**
     * Implemented for customized behaviour
     * @param moid instance
     * @param attributeName name
     * @param value new value
     * @param context  same as in {@link CustomAttributeGetter#getAttribute}
     */
    public void setAttribute(MOID moid, String attributeName,Object value, MBeanContext context);
}
