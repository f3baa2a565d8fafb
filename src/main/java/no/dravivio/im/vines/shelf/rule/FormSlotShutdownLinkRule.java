/*
 * Sets the enabled state of the ShutdownLink property from the ShutdownRestart attribute. The
 * property is enabled only when that enum value carries the SHUTDOWN_RESTART constraint and its
 * dynamic constraint contains value 1. It mirrors the restart link rule, which tests value 2
 * instead. The state is pushed through propertyStateChange and evaluate returns null.
 */
package no.dravivio.im.vines.shelf.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class FormSlotShutdownLinkRule extends AbstractDefaultRule {
    private final static String ATTR_SHUTDOWNRESTART = "ShutdownRestart";
    private final static String ATTR_SHUTDOWN_LINK = "ShutdownLink";

    public FormSlotShutdownLinkRule() {
        super( new String[] {ATTR_SHUTDOWNRESTART}, ATTR_SHUTDOWN_LINK);
        setReturnSynchronousResult(false);
    }

    public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider callback, Object userData) {
        boolean enabled = false;
        AxxEnum cmdVal = (AxxEnum)list.getValue(getSourceAttributeNames()[0]);
        if (cmdVal.getConstraintId().equals("SHUTDOWN_RESTART")) {
            AxxEnumConstraint enumConstr = (AxxEnumConstraint)cmdVal.getDynamicConstraint();
            enabled = enumConstr.containsValue(1);
        }
        propertyStateChange(sourceContext, enabled, userData);
        return null;
    }
}
