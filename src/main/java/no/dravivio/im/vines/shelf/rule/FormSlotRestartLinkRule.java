/*
 * Sets the enabled state of the RestartLink property from the ShutdownRestart attribute. The
 * property is enabled only when that enum value carries the SHUTDOWN_RESTART constraint and its
 * dynamic constraint contains value 2. The result goes out through propertyStateChange, so
 * evaluate returns null and the constructor turns synchronous results off.
 */
package no.dravivio.im.vines.shelf.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class FormSlotRestartLinkRule extends AbstractDefaultRule {
    private final static String ATTR_SHUTDOWNRESTART = "ShutdownRestart";
    private final static String ATTR_RESTART_LINK = "RestartLink";

    public FormSlotRestartLinkRule() {
        super( new String[] {ATTR_SHUTDOWNRESTART}, ATTR_RESTART_LINK);
        setReturnSynchronousResult(false);
    }

    public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider callback, Object userData) {
        boolean enabled = false;
        // Index 0 is the only source name registered in the constructor, ShutdownRestart.
        AxxEnum cmdVal = (AxxEnum)list.getValue(getSourceAttributeNames()[0]);
        if (cmdVal.getConstraintId().equals("SHUTDOWN_RESTART")) {
            AxxEnumConstraint enumConstr = (AxxEnumConstraint)cmdVal.getDynamicConstraint();
            enabled = enumConstr.containsValue(2);
        }
        propertyStateChange(sourceContext, enabled, userData);
        return null;
    }
}
