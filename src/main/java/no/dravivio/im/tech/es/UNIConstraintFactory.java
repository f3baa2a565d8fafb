/*
 * Builds a MOID enumeration constraint of the UNI instances of the class named by UNIClass,
 * fetched in batches of 25 and keyed by MOID index. When ExcludeUsed is not "true", a "<select
 * uni>" placeholder keyed "0.0" comes first and every UNI is listed. When it is, no placeholder is
 * added and only UNIs that still have room for another EVC are kept.
 */
package no.dravivio.im.tech.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 *         This class represents constraint factory which returns the available UNIs.
 */
public class UNIConstraintFactory extends ResourceConstraintFactory {

    private static final String PARAM_UNI_CLASS = "UNIClass";
    private static final String PARAM_EXCLUDE_USED = "ExcludeUsed";
    private static final String ATTS_MAX_SERVICES = "MaxNumberOfEVCs";
    private static final String ATTS_NOF_SERVICES = "NoOfConfiguredEVCs";

    public AxxValueConstraint createConstraint(ManagedResource resource,
                                               ConstraintRepository repository) {
        AxxMOIDEnumConstraint constr = new AxxMOIDEnumConstraint(getConstraintId());
        // The capacity attributes are fetched only when filtering needs them; otherwise the
        // iterator is asked for no attributes.
        String[] ITER_ATTS = excludeUsed() ? new String[]{ATTS_MAX_SERVICES, ATTS_NOF_SERVICES} : new String[0];
        if (!excludeUsed()) {
            constr.addValue("0.0", "<select uni>", "<select uni>");
        }
        AxxIterator iter = resource.getIterator(this.getParameterValue(PARAM_UNI_CLASS), null, null, ITER_ATTS);
        while (iter.hasNext()) {
            Object[] next_n = iter.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                MOID next_moid = next.getMOID();
                String next_idx = MOIDUtil.getIndexPart(next_moid);
                // excludeUsed rereads the parameter on each call, so it is evaluated again for
                // every instance in this loop.
                if (!excludeUsed()) {
                    constr.addValue(next_idx, next_moid, "");
                }
                else {
                    // filter based on remaining number of evcs.
                    Integer max = (Integer) next.getValue(ATTS_MAX_SERVICES);
                    Integer nof = (Integer) next.getValue(ATTS_NOF_SERVICES);
                    // A UNI is kept only when both counts are present and the configured count is
                    // below the maximum: max 4 with 3 configured is listed, while 4 configured is
                    // not.
                    if (nof != null && max != null && nof.intValue() < max.intValue()) {
                        constr.addValue(next_idx, next_moid, "");
                    }
                }
            }
        }
        return constr;
    }

    private boolean excludeUsed() {
        String value = this.getParameterValue(PARAM_EXCLUDE_USED);
        // Only a case-insensitive "true" enables filtering; null or any other text disables it.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        else {
            return false;
        }
    }

}
