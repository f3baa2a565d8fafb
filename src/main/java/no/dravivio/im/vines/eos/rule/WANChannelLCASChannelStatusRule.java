/*
 * Replaces the LCAS channel status with an "NAEnum" value whenever the LCAS operational mode is 2,
 * and reports whether the status attribute should stay enabled. The constructor names both
 * attributes and the status attribute; evaluate reads both from the incoming list and returns
 * either an empty list or a list holding only the replaced status.
 */
package no.dravivio.im.vines.eos.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Implements correct behaviour of "WANChannel.ChannelStatus",
 * which in case "WANChannel.LcasOperationalMode" = none should 
 * return N/A.
 */
public class WANChannelLCASChannelStatusRule extends AbstractDefaultRule {

    private final static String ATTR_LCAS_OPER_MODE = "LcasOperationalMode";

    private final static String ATTR_LCAS_CH_STATUS = "LcasChannelStatus";

    public WANChannelLCASChannelStatusRule() {
        super(new String[] { ATTR_LCAS_OPER_MODE, ATTR_LCAS_CH_STATUS },
                ATTR_LCAS_CH_STATUS);
    }

    @Override
    public AttributeList evaluate(Object srcCtx, AttributeList list,
            IContextProvider cb, Object ud) {
        AttributeList changed = new AttributeList();
        Integer val = (Integer) list.getValue(ATTR_LCAS_OPER_MODE);
        boolean enableAtt = true;
        // Mode 2 means none: the status is replaced and the attribute disabled. A null or other
        // mode leaves the status untouched and enabled.
        if (val != null && val.intValue() == 2) { // none
            AxxEnum orig = (AxxEnum) list.getValue(ATTR_LCAS_CH_STATUS);
            // The N/A value reuses the original value's container id, so the status must be in the
            // list whenever the mode is 2.
            AxxEnum na = new AxxEnum("NAEnum", orig.getContainerId());
            changed.add(ATTR_LCAS_CH_STATUS, na);
            enableAtt = false;
        }
        // Called on every evaluation, so a mode change away from none enables the attribute again.
        propertyStateChange(srcCtx, enableAtt, ud);
        return changed;
    }

}
