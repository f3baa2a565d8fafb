package no.dravivio.im.vines.ethernet.rule;

import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Layer1VlanMux depends on Priority attribute. This rule prevents setting a Members member whether priority is set
 *
 *
 */
public class L1VlanMuxMemeberRule extends AbstractDefaultRule {

    private static final String ATT_VLAN_MUC_MEMBER = "Member";

    private static final String ATT_PRIORITY = "Priority";

    /**
     *
     * Default constructor.
     *
     */
    public L1VlanMuxMemeberRule() {
        super(new String[] { ATT_VLAN_MUC_MEMBER }, ATT_PRIORITY);
    }

    /**
     *
     * {@inheritDoc}
     */
    public AttributeList evaluate(Object sourceContext, AttributeList list,
            IContextProvider callback, Object userData) {
        AxxMOIDEnum memberEnum = (AxxMOIDEnum) list
                .getValue(ATT_VLAN_MUC_MEMBER);

        // A member value with more than two dot-separated parts, such as "1.2.3", counts as
        // carrying a priority.
        int length = memberEnum.value().split("\\.").length;

        if (length > 2) {
            // if the member.priority is set
            this.propertyStateChange(sourceContext, false, userData);
        } else {
            this.propertyStateChange(sourceContext, true, userData);
        }
        // No attributes are changed; the rule only toggles property state.
        return null;
    }
}
