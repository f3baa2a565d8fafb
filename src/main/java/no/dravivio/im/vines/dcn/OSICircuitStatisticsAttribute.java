/*
 * Returns an AttRef to the CircuitStatistics object of a circuit, after calling TableUtil.create
 * on that object's MOID.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class OSICircuitStatisticsAttribute extends AbstractCustomImplementation implements
        CustomAttributeGetter {

    private static final String[]   REQUIRED_ATTS       = new String[] { "OsiCircuitNumber"};

    public Object getAttribute(MOID moid, String attname, AttributeList reqatts, MBeanContext ctx) {

        // The object id is "366:" followed by the circuit number, e.g. circuit 3 gives "366:3";
        // the object is in the same resource as the requesting object.
        String oid = "366:"+reqatts.getValue(REQUIRED_ATTS[0]);
        MOID refMoid = new MOID("no.dravivio.im.vines.dcn.CircuitStatistics", oid, moid.getResourceId());
        TableUtil.create(ctx, refMoid);

        return new AttRef(refMoid);
    }

    public String[] getRequiredAttributes() {
        return REQUIRED_ATTS;
    }

}
