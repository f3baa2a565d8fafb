/*
 * Builds an enumeration constraint whose choices are the existing CosProfile instances of a
 * managed resource, each keyed by its MOID index and labelled by its CosProfileName, after a
 * leading "none" entry.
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

public class CosProfileInstancesFactory extends ResourceConstraintFactory {

    public static final String ES_COS_PROFILE_INSTANCES = "ES_COS_PROFILE_INSTANCES";

    /**
     * @see no.dravivio.mgt.constrfac.ResourceConstraintFactory#createConstraint(no.dravivio.mgt.ManagedResource, no.dravivio.common.val.ConstraintRepository)
     */
    @Override
    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
        AxxStringEnumConstraint enConst = new AxxStringEnumConstraint(ES_COS_PROFILE_INSTANCES);
        // The "0" entry is added first, so a choice meaning no profile exists even when there are
        // no instances.
        enConst.addValue("0", "none", "none");        
        AxxIterator it = resource.getIterator( "no.dravivio.im.vines.es.CosProfile",  null,  null, null);        
        // Rows are fetched in chunks of the iterator's own preferred size until hasNext is false.
        int batchSize = it.getPreferredBatchSize();
        try {
            while (it.hasNext()) {
                Object[] o = it.next_n(batchSize);
                for (int i = 0; i < o.length; i++) {
                    MoAttributeList atts = (MoAttributeList) o[i];
                    MOID moid = atts.getMOID();
                    // The index part of the MOID becomes the stored value, and the profile name is
                    // passed for both text arguments.
                    String idx = MOIDUtil.getIndexPart(moid);
                    String label = (String) atts.getValue("CosProfileName");
                    enConst.addValue(idx, label, label);
                }
            }
        } finally {
            // The iterator is closed in finally so it is released even if reading a row fails.
            it.close();            
        }
        return enConst;        
    }

    
    
}
