/*
 * Custom getter that returns the requested attribute's current value with its constraint replaced
 * by the one named by the EnumId parameter. getAttribute looks that constraint up in the
 * resource's constraint repository and sets it as the value's dynamic constraint. Values that are
 * not AxxValue instances give null.
 */
package no.dravivio.im.vines.customatt;

import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/** Replace the constraint id with another constraint id. */
public class CustomGetterEnumIdSwapper
    extends AbstractCustomImplementation
    implements CustomAttributeGetter
{

    private static final String PARAM_ENUM_ID = "EnumId";


    public Object getAttribute(final MOID moid,
                               String attributeName,
                               AttributeList requiredAttributes,
                               final MBeanContext context)
    {
        String enumId = getParemeterValue(PARAM_ENUM_ID);

        // The attribute is looked up by the requested attributeName itself, not by a fixed name.
        Object attributeValue = requiredAttributes.getAttribute(attributeName).getValue();
        AxxValue axxValue = null;

        if (attributeValue instanceof AxxValue) {
            axxValue = (AxxValue)attributeValue;

            AxxValueConstraint constr =
                context.getResource().getConstraintRepository().getConstraint(enumId);

            // The AxxValue is changed in place, so the returned object is the same instance held
            // in requiredAttributes.
            axxValue.setDynamicConstraint(constr);
        }

        return axxValue;
    }

    public String[] getRequiredAttributes()
    {
        // we require no attributes
        return new String[0];
    }

}
