/*
 * Custom getter reporting whether the resource holds at least one instance of the MBean class
 * named by the CheckClass parameter. getAttribute opens a resource iterator for that class with no
 * filters and an empty attribute list. It takes hasNext as the answer and then closes the
 * iterator. Without the parameter it returns FALSE.
 */
package no.dravivio.im.vines.customatt;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * CustomAttributeGetter returning a boolean depending weither
 * an instance of the specified MBean exists.
 */
public final class SomeInstanceExistsAttribute
    extends AbstractCustomImplementation
    implements CustomAttributeGetter
{
    /** The name of the MBean class to check to exist. */
    private static final String PARAM_CHECK_CLASS = "CheckClass";

    /**
     * Shared empty array, used both as the iterator's attribute list and as the result of
     * getRequiredAttributes.
     */
    private static final String[] REQ_ATTS = new String[0];

    public Object getAttribute(MOID moid,
                               String attributeName,
                               AttributeList requiredAttributes,
                               MBeanContext context)
    {
        Boolean rc = Boolean.FALSE;

        String check_class = getParemeterValue(PARAM_CHECK_CLASS);
        if(check_class != null){
            AxxIterator iter = context.getResource().getIterator(check_class, null, null, REQ_ATTS);
            try {
                rc = iter.hasNext() ? Boolean.TRUE : Boolean.FALSE;
            } finally {
                // Closing in finally releases the iterator even when hasNext throws.
                iter.close();
            }
        }

        return rc;
    }

    public String[] getRequiredAttributes()
    {
        return REQ_ATTS;
    }

}
