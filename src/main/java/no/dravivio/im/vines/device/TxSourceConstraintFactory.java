/*
 * Builds an integer enumeration of sync source choices. Three fixed entries (default, no source,
 * hold over) come first, then one entry per row of the class named by the SyncSourceClass
 * parameter. Each row is keyed by an integer parsed from its MOID and described through
 * TxSourceResolver, with the SyncSourceType parameter as the map key prefix.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 * Builds the selectable sync sources: default, no source, hold over and
 * one entry per row of the configured sync source class.
 */
public class TxSourceConstraintFactory extends ResourceConstraintFactory {
    private static final String DFAULT_CONSTRAINT_VALUE = "DefaultValue";
    private static final String SYNC_SOURCE_CLASS = "SyncSourceClass";
    private static final String SYNC_SOURCE_TYPE = "SyncSourceType";
    private static final String HOLD_OVER = "HoldOver";

    public static final int EV_DEFAULT = 0;
    /**
     * TxSourceAttribute returns this code when it sees a cleared status, so the read value lands
     * on the "no source" entry.
     */
    public static final int EV_NO_SOURCE = 100;
    public static final int EV_HOLD_OVER = 255;

    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
        String defval = getParameterValue(DFAULT_CONSTRAINT_VALUE);

        getParameterValue(HOLD_OVER);

        AxxEnumConstraint con = new AxxEnumConstraint(getConstraintId());

        // The DefaultValue parameter gives both text arguments of the default entry.
        con.addValue(EV_DEFAULT, defval, defval);
        con.addValue(EV_NO_SOURCE, "no source", "no source");
        con.addValue(EV_HOLD_OVER, "hold over", "hold over");

        // lag tx array:
        AxxIterator iterTx = resource.getIterator(getParameterValue(SYNC_SOURCE_CLASS),
                null,
                null,
                null);

        while (iterTx.hasNext()) {
            Object[] next_n = iterTx.next_n(25);

            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                // This uses the same parse, at index position 1, that TxSourceAttribute applies to
                // the configured source MOID. A stored reference therefore yields the key of this
                // row's entry.
                final int rowIdx = MOIDUtil.parseIntIndexAt(next.getMOID(), 1);
                // The parameter value selects among the resolver's "_T0_" or "_T4_" keys. Any
                // other prefix falls through to the resolver's "(? - key)" text.
                final String info = TxSourceResolver.getInstance().resolveSourceInfo(next, getParameterValue(SYNC_SOURCE_TYPE));

                con.addValue(rowIdx, "source " + info, "");
            }
        }
        return con;
    }
}
