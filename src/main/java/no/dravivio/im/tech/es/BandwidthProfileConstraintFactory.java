/*
 * Builds an enumeration constraint of bandwidth profile choices for a managed resource.
 * createConstraint puts a fixed "0" entry first. It then walks every instance of the class named
 * by the InstanceClass parameter in batches of 25, adding one entry per instance keyed by its MOID
 * index and labelled with the attribute named by AttributeName. It ends with a fixed "zzzz" entry.
 * includeEntry decides for each index whether its instance is listed; when IngressProfilesOnly is
 * "true", indexes found in EGRESS_ONLY_MAP are left out.
 */
package no.dravivio.im.tech.es;

import java.util.HashMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 *         Constraint factory listing the available bandwidth profiles.
 */
public class BandwidthProfileConstraintFactory extends ResourceConstraintFactory {

    private String PARAM_ATTNAME = "AttributeName";
    private String PARAM_INSTANCE_CLASS = "InstanceClass";
    private String PARAM_INGRESS_ONLY = "IngressProfilesOnly";

    /**
     * Only the keys matter: includeEntry tests for a non-null lookup, so an index is filtered out
     * exactly when it is one of the keys "1" to "4".
     */
    private static HashMap EGRESS_ONLY_MAP = new HashMap();
    static {
        /** Following BPP indexes are prepared for egress direction only */
        EGRESS_ONLY_MAP.put("1", "egress only");
        EGRESS_ONLY_MAP.put("2", "egress only");
        EGRESS_ONLY_MAP.put("3", "egress only");
        EGRESS_ONLY_MAP.put("4", "egress only");
    }
    public AxxValueConstraint createConstraint(ManagedResource resource,
                                               ConstraintRepository repository) {
        AxxStringEnumConstraint items = new AxxStringEnumConstraint(getConstraintId());
        items.addValue("0", "drop all", "none");
        // Asks the iterator only for the label attribute; the same parameter is read again below
        // to fetch it, so both reads must name the same attribute.
        AxxIterator instance_iter = resource.getIterator(this.getParameterValue(PARAM_INSTANCE_CLASS), null, null, new String[]{this.getParameterValue(PARAM_ATTNAME)});
        while (instance_iter.hasNext()) {
            Object[] next_n = instance_iter.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                MOID next_moid = next.getMOID();
                String next_idx = MOIDUtil.getIndexPart(next_moid);
                if (includeEntry(next_idx)) {
                    Object name_value_obj = next.getValue(this.getParameterValue(PARAM_ATTNAME));
                    // A missing label becomes the text "<null>" rather than being skipped, so
                    // every accepted instance yields an entry.
                    String name_value = name_value_obj == null ? "<null>" : name_value_obj.toString();
                    items.addValue(next_idx, name_value, name_value);
                }
            }
        }
        /**
         * In case we need to specify private profile (index number "zzzz")
         */
        items.addValue("zzzz", "private profile", "private profile");
        return items;
    }

    private boolean includeEntry(String idx) {
        String value = getParameterValue(PARAM_INGRESS_ONLY);
        if ("true".equalsIgnoreCase(value)) {
            // Example: with the parameter "TRUE", index "3" is excluded and "5" is kept; any other
            // parameter value, or none, keeps every index.
            return EGRESS_ONLY_MAP.get(idx) == null;
        }
        return true;
    }

}
