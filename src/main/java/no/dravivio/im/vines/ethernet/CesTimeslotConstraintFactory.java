/*
 * Builds the CES_TIMESLOT_LIST choice list for resource type "677". A "0" placeholder labelled
 * "<select source>" comes first. Then there is one entry per instance, keyed by its MOID index
 * part, holding the MOID and described as CesTimeslot, read in batches of 25.
 */
package no.dravivio.im.vines.ethernet;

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

public class CesTimeslotConstraintFactory extends ResourceConstraintFactory {

    public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository) {
        AxxMOIDEnumConstraint oItems = new AxxMOIDEnumConstraint("CES_TIMESLOT_LIST");
        // The placeholder key is "0", so it sorts apart from the "0.0" and "MOID[NULL]" keys used
        // by other lists.
        oItems.addValue("0", "<select source>", "<select source>");


        AxxIterator oLanxIter = oResource.getIterator("677", null, null, null);
        
        // The chain wraps only the one query, using the same loop shape as the other factories.
        ChainedAxxIterator oIter = new ChainedAxxIterator();
        oIter.add(oLanxIter);

        while (oIter.hasNext()) {
            Object[] aoNext = oIter.next_n(25);
            for (int i=0; i<aoNext.length; i++) {
                MoAttributeList oNext = (MoAttributeList)aoNext[i];
                MOID oNextMoid = oNext.getMOID();
                String next_idx = MOIDUtil.getIndexPart(oNextMoid);
                // Entries are added after the placeholder, in the order the query returns them.
                oItems.addValue(next_idx, oNextMoid, "CesTimeslot");
            }
        }
        return oItems;
    }

}
