/*
 * Builds a selectable list of SDH ports as an enumeration constraint. A "<select port>"
 * placeholder keyed "0.0" is added first. Then each SDHPort instance of the resource adds one
 * entry, keyed by its index part, with its MOID as the value.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class SdhOhXConsConstraintFactory extends ResourceConstraintFactory {

    public AxxValueConstraint createConstraint(ManagedResource oResource,
            ConstraintRepository oRepository) {
        AxxMOIDEnumConstraint oItems = new AxxMOIDEnumConstraint(getConstraintId());
        
        oItems.addValue("0.0", "<select port>", "<select port>");
        
        AxxIterator oSDHPortIter = oResource.getIterator("no.dravivio.im.vines.sdh.SDHPort", null, null, null);
        
        // Ports are fetched in batches of up to 25 through a chained iterator. The finally block
        // closes it even when reading or casting an entry fails, so the iterator is released on
        // every path.
        ChainedAxxIterator oIter = new ChainedAxxIterator();
        oIter.add(oSDHPortIter);
        MOID oNextMoid;
        String next_idx;
        try {
            while (oIter.hasNext()) {
                Object[] aoNext = oIter.next_n(25);
                for (int i=0; i<aoNext.length; i++) {
                    MoAttributeList oNext = (MoAttributeList)aoNext[i];
                    oNextMoid = oNext.getMOID();
                    next_idx = MOIDUtil.getIndexPart(oNextMoid);
                    oItems.addValue(next_idx, oNextMoid, "");
                }
            }
        } finally {
            oIter.close();
        }

        return oItems;
    }
}
