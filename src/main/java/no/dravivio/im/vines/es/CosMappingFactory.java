/*
 * Builds the ES_COS_MAPPING string-enum constraint from the resource's CosLevelTo8021pProfile
 * objects. A fixed "0"/"none" entry comes first, then one entry per profile, keyed by the MOID's
 * index part and labelled with its Name.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class CosMappingFactory extends ResourceConstraintFactory {

    public static final String ES_COS_MAPPING = "ES_COS_MAPPING";

    @Override
    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
        AxxStringEnumConstraint enConst = new AxxStringEnumConstraint(ES_COS_MAPPING);

        enConst.addValue("0", "none", "none");

        AxxIterator it = resource.getIterator("no.dravivio.im.vines.cos.CosLevelTo8021pProfile", null, null, null);
        // Rows are fetched in the iterator's preferred batch size, and each batch is walked by the
        // length of the returned array.
        int batchSize = it.getPreferredBatchSize();
        try {
            while (it.hasNext()) {
                Object[] o = it.next_n(batchSize);
                for (int i = 0; i < o.length; i++) {
                    MoAttributeList atts = (MoAttributeList) o[i];
                    MOID moid = atts.getMOID();
                    String idx = MOIDUtil.getIndexPart(moid);
                    String label = (String) atts.getValue("Name");

                    // Name serves as both texts of the entry.
                    enConst.addValue(idx, label, label);
                }
            }
        } finally {
            // Closed in finally so the iterator is released even if a cast or a read fails.
            it.close();
        }
        return enConst;
    }

}
