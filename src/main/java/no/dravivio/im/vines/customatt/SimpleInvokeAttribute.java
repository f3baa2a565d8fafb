package no.dravivio.im.vines.customatt;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

/**
 * CustomAttributeGetter/Setter handling an AxxEnum where each enum value
 * correspond to one invoke method.  The methods are specified through
 * xml parameters so that invokeX (where X is the ordinal of the AxxEnum)
 * is mapped to the xml parameter <code>invokeX</code>.
 * The AttributeList sent with the invoke is empty.
 * <br>
 * The getter returns a new AxxEnum with the attribute's constraint id, or
 * with constraint id <code>NAEnum</code> for attributes of other types.
 */
public class SimpleInvokeAttribute extends AbstractCustomImplementation
    implements CustomAttributeGetter, CustomAttributeSetter
{
    private static final Logger log = Logger.getLogger();

    private static final String NAENUM = "NAEnum";

    /**
     * One shared empty list is passed to every invoke. It must not be modified, because all
     * instances share it.
     */
    private static final AttributeList PARAMS = new AttributeList();

    private static final String[] REQATTS = new String[0];

    public Object getAttribute(MOID moid, String attName, AttributeList reqatts, MBeanContext ctx)
    {
        // This assumes MBean info and the attribute exist, since a missing one throws a
        // NullPointerException.
        MBeanAttributeInfo attinfo = ctx.getResource().getMBeanContainer().getMBeanInfo(moid).getAttribute(attName);

        if (attinfo.getType().equals(AxxEnum.class.getName())) {
            // The new enum is bound to the attribute's constraint id within this resource's
            // constraint repository.
            return new AxxEnum(attinfo.getConstraintId(), new ContId(ctx.getResource().getConstraintRepository().getId().getId()));
        }

        return new AxxEnum(NAENUM);
    }

    public void setAttribute(MOID moid, String attname, Object attval, MBeanContext ctx)
    {
        AxxEnum val = (AxxEnum)attval;
        // Null and ordinal 0 never invoke anything. Ordinal N looks up the parameter "invokeN", so
        // 2 looks up "invoke2".
        if (val != null && val.value() != 0) {
            String methodName = getParemeterValue("invoke" + val.value());
            if (methodName != null) {
                ctx.getResource().invoke(moid, methodName, PARAMS);
            }
            else {
                // An ordinal with no mapped method is only logged, and the set does nothing.
                log.error("unknown invoke key " + val.value() + " for " + moid.getClassname() + ":" + attname);
            }
        }
    }

    @Override
    public String[] getRequiredAttributes()
    {
        return REQATTS;
    }

}
