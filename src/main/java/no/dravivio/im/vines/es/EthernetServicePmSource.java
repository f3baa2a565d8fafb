/*
 * Builds a readable label from the six integer indexes of a MOID, laid out as in the index comment
 * below. It needs no other attributes, so getRequiredAttributes returns an empty array.
 */
package no.dravivio.im.vines.es;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class EthernetServicePmSource extends AbstractCustomImplementation implements CustomAttributeGetter {

    private static final String[] REQ_ATTS = new String [0];

    /**
     * The value 0xffff (65535) in the service id or CoS profile index marks that level as absent.
     */
    private static final int WORD_MAX = 0xffff;

    // index: Slot.Port.ServiceId.CosProfile.CosValueGroup.BwpType
    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {

        int slot = MOIDUtil.parseIntIndexAt(moid, 1);
        int port = MOIDUtil.parseIntIndexAt(moid, 2);
        int serviceId = MOIDUtil.parseIntIndexAt(moid, 3);
        int cosProfileIndex = MOIDUtil.parseIntIndexAt(moid, 4);
        int cosValueGroupIndex = MOIDUtil.parseIntIndexAt(moid, 5);
        int bwpType = MOIDUtil.parseIntIndexAt(moid, 6);

        StringBuilder sb = new StringBuilder();

        // Example: indexes 3.2.65535.65535.0.1 give "UNI:3.2 - ingress", while 3.2.17.4.1.2 give
        // "fcp:3.2.17 - CoS:4.1 - egress".
        sb.append((serviceId == WORD_MAX)?"UNI:":"fcp:").append(slot).append('.').append(port);
        if (serviceId != WORD_MAX) {
            sb.append('.').append(serviceId);
        }
        
        if (cosProfileIndex != WORD_MAX) {
            sb.append(" - CoS:").append(cosProfileIndex).append('.').append(cosValueGroupIndex);
        }
        // Only type 1 prints as ingress; every other value, 0 included, prints as egress.
        sb.append((bwpType == 1?" - ingress":" - egress"));

        return sb.toString();
    }

    public String[] getRequiredAttributes() {
        return REQ_ATTS;
    }

}
