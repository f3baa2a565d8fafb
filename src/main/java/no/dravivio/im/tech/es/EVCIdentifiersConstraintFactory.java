/*
 * Builds an integer enumeration constraint listing identifiers of instances of the class named by
 * InstanceClass. A "do not use" entry with key 0 comes first only when IncludeNoneVale is "true".
 * Each instance, fetched in batches of 25, then adds one entry keyed by the integer index at
 * position 1 of its MOID and labelled with that index and the attribute named by AttributeName.
 */
package no.dravivio.im.tech.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 *         This represents factory which were used to create possible EVC identifiers in
 *         e.g. creation of UNI or EVC.
 */
public class EVCIdentifiersConstraintFactory extends ResourceConstraintFactory {

    private String PARAM_INSTANCE_CLASS = "InstanceClass";
    private String PARAM_ATTNAME = "AttributeName";
    private String PARAM_INCLUDE_NONE = "IncludeNoneVale";

    public AxxValueConstraint createConstraint(ManagedResource resource,
                                               ConstraintRepository repository) {
        AxxEnumConstraint constr = new AxxEnumConstraint(getConstraintId());
        if (includeNoneValue()) {
            constr.addValue(0, "do not use", "none");
        }
        // ok we iterate over all identifiers and collect
        // its description in format: 1 - dfs, 2 - lolo, ...
        AxxIterator iterEVC = resource.getIterator(this.getParameterValue(PARAM_INSTANCE_CLASS), null, null, new String[]{this.getParameterValue(PARAM_ATTNAME)});
        while (iterEVC.hasNext()) {
            Object[] next_n = iterEVC.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                MOID next_moid = next.getMOID();
                // The parsed index serves both as the entry key and as the prefix of its label.
                int next_idx = MOIDUtil.parseIntIndexAt(next_moid, 1);
                Attribute identifier = next.getAttribute(this.getParameterValue(PARAM_ATTNAME));
                // Instances whose list lacks the named attribute are skipped; the value is cast to
                // String, so a non-String value throws ClassCastException, and a null value yields
                // the text "null".
                if (identifier != null) {
                    String identValue = next_idx + " - " + (String) identifier.getValue();
                    constr.addValue(next_idx, identValue, identValue);
                }
            }
        }
        return constr;
    }

    private boolean includeNoneValue() {
        String value = getParameterValue(PARAM_INCLUDE_NONE);
        // Only a case-insensitive "true" enables the entry; a missing parameter disables it.
        return "true".equalsIgnoreCase(value);
    }
}
