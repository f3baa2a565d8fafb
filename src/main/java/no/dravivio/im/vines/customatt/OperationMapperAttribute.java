package no.dravivio.im.vines.customatt;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

/**
 * CustomAttributeSetter naively calling a method with the same name as the
 * attribute name (with the first letter in lower case).
 * <br>
 * If <i>ConstraintId</i> (xml parameter) is specified, the default value of
 * that constraint will be returned from getAttribute.
 * <br>
 * If <i>Operation</i> (xml parameter) is specified, the method named
 * <i>Operation</i> will be called.
 * <br>
 * If the attribute value is an AxxValue and equal to the default of its
 * AxxValueConstraint, the operation is not called.
 */
public class OperationMapperAttribute
    extends AbstractCustomImplementation
    implements CustomAttributeGetter, CustomAttributeSetter
{
    private static final Logger log = Logger.getLogger();

    private static final String PARAM_ATTVAL_AS_PARAM = "AttValAsParam";
    private static final String PARAM_CONSTRAINT_ID = "ConstraintId";
    private static final String PARAM_OPERATION_NAME = "Operation";

    public Object getAttribute(final MOID moid,
                               final String attributeName,
                               final AttributeList requiredAttributes,
                               final MBeanContext context)
    {
        // The constraint id is chosen in this order: the ConstraintId parameter first, then the
        // attribute's MBean info. If neither gives one, the result is null.
        String constrId = getParemeterValue(PARAM_CONSTRAINT_ID);
        if (constrId == null){
            try {
                MBeanInfo beanInfo = context.getManagementServer().getMBeanInfo(moid);
                MBeanAttributeInfo attInfo = beanInfo.getAttribute(attributeName);
                if(attInfo == null){
                    // can't help, constrId stays null
                    log.warn("No beanInfo defined for "+moid+"::"+attributeName);
                }
                else {
                    constrId = attInfo.getConstraintId();
                }
            }
            catch (MBeanException e) {
                // Failing to read MBean info is rethrown as an unchecked EnvironmentException.
                throw new EnvironmentException(e.getMessage(), e);
            }
        }

        if(constrId == null){
            // can't help, return null
            log.warn("No constraint specified for "+moid+"::"+attributeName);
            return null;
        }

        AxxValueConstraint constr =
            context.getResource().getConstraintRepository().getConstraint(constrId);
        if(constr == null){
            // can't help, return null
            log.warn("Constraint (" + constrId + ") not found for "+moid+"::"+attributeName);
            return null;
        }
        AxxValue val = constr.getDefaultValue();

        // The result is a new value built from the constraint's default, never the current device
        // value.
        return constr.createValue(val);
    }

    /** Sets the attribute. */
    public void setAttribute(final MOID moid,
                             final String attributeName,
                             final Object attributeValue,
                             final MBeanContext context)
    {
        String opName = getParemeterValue(PARAM_OPERATION_NAME);
        if (opName == null) {
            // get the operation name from the attribute name by lower-casing the first letter
            opName = attributeName;
            // The first letter is lower-cased, so "ResetCounters" maps to "resetCounters". An
            // empty attribute name makes substring(0,1) throw.
            opName = opName.substring(0,1).toLowerCase() + opName.substring(1);
        }

        boolean isDefault = false;
        Object opParam;
        if (attributeValue instanceof AxxValue) {
            AxxValue axxValue = (AxxValue)attributeValue;
            opParam = axxValue.getValue();
            AxxValueConstraint axxConstraint = axxValue.getConstraint();
            if (axxConstraint != null) {
                AxxValue defaultValue = axxConstraint.getDefaultValue();
                // A value equal to its constraint's default is treated as "do nothing", so no
                // operation is invoked. Plain values that are not AxxValue are always invoked.
                isDefault = axxValue.equals(defaultValue);
            }
        }
        else {
            opParam = attributeValue;
        }

        if (!isDefault) {
            AttributeList params = new AttributeList();
            String as_param = getParemeterValue(PARAM_ATTVAL_AS_PARAM);
            // The attribute value is passed as INVOKE_ID only when AttValAsParam is "true"
            // (case-insensitive). Otherwise the invoke gets an empty list.
            boolean attval_as_param = (as_param != null && as_param.equalsIgnoreCase("true"));
            if(attval_as_param){
                // Set the operation parameter to the actual value of the attribute
                params.add("INVOKE_ID", opParam);
            }
            // The resource must be an XmlRpcResource, otherwise the cast throws.
            ManagedResource resource = context.getResource();
            ((XmlRpcResource)resource).invoke(moid, opName, params);
        }
    }

    public String[] getRequiredAttributes()
    {
        // We require no attributes
        return new String[0];
    }
}
