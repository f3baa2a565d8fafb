/*
 * Sends accessibility state 1 for the destination attribute in two cases: channel 1 with a VCG
 * concatenation value of 5, 6 or 7, or, only when the destination is TxSequenceNo, an LCAS
 * operational mode of 1. Results go out only through propertyAccessibilityStateChange; evaluate
 * returns null and the rule reports its result as asynchronous. The second check is skipped once
 * the first has fired, so the state change is sent at most once per evaluation.
 */
package no.dravivio.im.vines.eos.rule;

import no.dravivio.common.val.AxxInteger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Calculates which attribute the TxSequenceNo should be affected by.
 */
public class WANChannelSequenceNrRule extends AbstractDefaultRule {

    private final static String ATTR_CHANNELNO = "ChannelNo";

    private final static String ATTR_VCGCONCAT = "VCGConcatenation";

    private final static String ATTR_LCASMODE = "LcasOperationalMode";

    private final static String ATTR_DEST_TXSEQ = "TxSequenceNo";

    public WANChannelSequenceNrRule() {
        super();
        // Only source names are set here; evaluate reads the destination back through
        // getDestinationAttributeName.
        setSourceAttNames(new String[] { ATTR_CHANNELNO, ATTR_VCGCONCAT, ATTR_LCASMODE });
    }

    @Override
    public AttributeList evaluate(Object sourceContext, AttributeList list,
            IContextProvider callback, Object userData) {
        boolean read_only_fired = false;
        AxxInteger channel = (AxxInteger) list.getValue(ATTR_CHANNELNO);
        // Only the first channel is checked against the concatenation values; channel 2 with value
        // 5, for example, falls through to the LCAS check.
        if (channel != null && channel.value() == 1) {
            Integer vcg_concat = (Integer) list.getValue(ATTR_VCGCONCAT);
            if (vcg_concat != null) {
                switch (vcg_concat) {
                case 5: // no-concat-1
                case 6: // no-concat-2
                case 7: // no-concat-3
                    // Value 1 is the same accessibility state the LCAS branch below sends.
                    propertyAccessibilityStateChange(sourceContext, new Integer(
                            1), null, userData);
                    read_only_fired = true;
                    break;
                default:
                }
            }
        }
        if (!read_only_fired && ATTR_DEST_TXSEQ.equals(getDestinationAttributeName())) {
            Integer lcas_mode = (Integer) list.getValue(ATTR_LCASMODE);
            // For example, LCAS mode 1 with destination TxSequenceNo sends state 1, while the same
            // mode for any other destination sends nothing.
            if (lcas_mode != null && lcas_mode.intValue() == 1) {
                propertyAccessibilityStateChange(sourceContext, new Integer(1),
                        null, userData);
            }
        }
        // Nothing is returned because the state change already carries the result, matching
        // returnsSynchronousResult being false.
        return null;
    }

    @Override
    public boolean returnsSynchronousResult() {
        return false;
    }

}
