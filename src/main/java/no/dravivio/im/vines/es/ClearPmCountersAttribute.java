/*
 * Clears PM counters on write by invoking clearPmData on the EthernetServicesHandler with object
 * id "310", passing the target under the key "moid". The target depends on the class: for the
 * handler it is the MOID chosen in the written enum, or the handler itself; for EthernetServicePm
 * it is the FlowControlPoint or UNI named by PmSource; for any other class it is the object
 * itself. On read, the handler gets a MOID enum whose constraint gains a clear-all entry, and
 * every other class gets a CLEAR_COUNTERS enum.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class ClearPmCountersAttribute extends AbstractCustomImplementation implements CustomAttributeGetter, CustomAttributeSetter {

    private static final String CLEAR_PM_DATA = "clearPmData";

    private static final String FCP = "fcp";

    private static final String CONST_MOID = "moid";

    private static final String PM_SOURCE = "PmSource";

    private static final String CLEAR_PM_COUNTER_TARGETS = "CLEAR_PM_COUNTER_TARGETS";

    private static final String CLEAR_ALL_PM_COUNTERS = "Clear all pm counters";

    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
        ConstraintRepository repository = context.getResource().getConstraintRepository();
        ContId c = new ContId(repository.getId().getId());

        String classname = moid.getClassname();

        Object result;

        if (classname.equals("no.dravivio.im.vines.es.EthernetServicesHandler")) {
            AxxMOIDEnumConstraint con = (AxxMOIDEnumConstraint) repository.getConstraint(CLEAR_PM_COUNTER_TARGETS);
            ManagedResource mr = context.getResource();
            // The same handler instance that the setter invokes clearPmData on.
            MOID allMoid = new MOID("no.dravivio.im.vines.es.EthernetServicesHandler", "310", mr.getRID());
            // Added to the repository's constraint on every read, under key "0.0", with the
            // handler MOID as its label.
            con.addValue("0.0", allMoid, CLEAR_ALL_PM_COUNTERS);
            result = new AxxMOIDEnum("0", con);
        } else {
            result = new AxxEnum("CLEAR_COUNTERS", c);
        }
        return result;
    }

    public String[] getRequiredAttributes() {
        return null;
    }

    public void setAttribute(MOID moid, String attributeName, Object attributeValue, MBeanContext context) {
        MoAttributeList params = new MoAttributeList(moid);

        String classname = moid.getClassname();

        if (classname.equals("no.dravivio.im.vines.es.EthernetServicesHandler")) {
            setMoidForEthernetServicesHandler(moid, attributeValue, params);
        } else if (classname.equals("no.dravivio.im.vines.es.EthernetServicePm")) {
            // NB: only FCP and UNI pm can be cleared at this level
            setMoidForEthernetSerivcePM(moid, context, params);
        } else {
            params.add(CONST_MOID, moid);
        }

        // The handler branch adds nothing when its target resolves to MOID.NULL, and this check
        // keeps the invoke from running then.
        if (!params.isEmpty()) {
            ManagedResource mr = context.getResource();
            MOID targetMoid = new MOID("no.dravivio.im.vines.es.EthernetServicesHandler", "310", mr.getRID());
            mr.invoke(targetMoid, CLEAR_PM_DATA, params);
        }

    }

    private void setMoidForEthernetSerivcePM(MOID moid, MBeanContext context, MoAttributeList params) {
        try {
            // PmSource selects the target; for example, "fcp:51" gives FlowControlPoint "322:51".
            String pmSourceString = (String) context.getManagementServer().getAttribute(moid, PM_SOURCE);
            MOID sourceMoid = MOID.NULL;
            // for instance, pmSourceString could look like this: fcp:51 OR v:45 ...

            String index = pmSourceString.split(":")[1].split("-")[0]; // in the second part of the array, we got rid of the count
            if (pmSourceString.startsWith(FCP)) {
                sourceMoid = new MOID("no.dravivio.im.vines.es.FlowControlPoint", "322:" + index, moid.getResourceId());
            } else {
                sourceMoid = new MOID("no.dravivio.im.vines.es.UNI", "319:" + index, moid.getResourceId());
            }
            params.add(CONST_MOID, sourceMoid);
        } catch (MBeanException e) {
            // A failed read becomes an AssertionError, which is an Error rather than a checked
            // exception.
            throw new AssertionError("Could not fetch attribute " + PM_SOURCE + " from " + moid);
        }
    }

    private void setMoidForEthernetServicesHandler(MOID moid, Object attributeValue, MoAttributeList params) {
        MOID targetMoid = MOID.NULL;
        // An enum picks the target through its MOID label; a non-enum value means the handler
        // itself.
        if (attributeValue instanceof AxxMOIDEnum) {
            Object label = ((AxxMOIDEnum) attributeValue).getLabel();
            if (label instanceof MOID) {
                targetMoid = (MOID) label;
            }
        } else {
            targetMoid = moid;
        }
        // Compared by identity with MOID.NULL, the default above, so only a resolved target is
        // set.
        if (targetMoid != MOID.NULL)
            params.set(CONST_MOID, targetMoid);
    }

}
