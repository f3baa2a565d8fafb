/*
 * Builds a string enumeration of switch commands. It starts with a "noc" entry shown as "---" and
 * a "0.0" clear entry, then adds two entries per row of the class named by SyncSourceClass. Each
 * row's text comes from TxSourceResolver, with the SyncSourceType parameter as key prefix.
 */
package no.dravivio.im.vines.device;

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
 * Builds the switch commands: clear, and a manual and a forced switch
 * for each row of the configured sync source class.
 */
public class TxSwitchCommandConstraintFactory extends ResourceConstraintFactory {
    private static final String SYNC_SOURCE_CLASS = "SyncSourceClass";
    private static final String SYNC_SOURCE_TYPE = "SyncSourceType";


    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
        /* values have the form <row idx>.<command id>, 1 = manual, 2 = forced */

        AxxStringEnumConstraint con = new AxxStringEnumConstraint(getConstraintId());

        con.addValue("noc", "---", "");
        con.addValue("0.0", "clear", "clear");

        // lag tx array:
        AxxIterator iterTx = resource.getIterator(getParameterValue(SYNC_SOURCE_CLASS),
                null,
                null,
                null);

        while (iterTx.hasNext()) {
            // Rows are read in batches of up to 25, as in the other constraint factories.
            Object[] next_n = iterTx.next_n(25);

            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                MOID rowMOID = next.getMOID();

                // The row's index part forms the start of both command values, and the command id
                // is appended after a dot.
                String idx = MOIDUtil.getIndexPart(rowMOID);
                final String info = TxSourceResolver.getInstance().resolveSourceInfo(next, getParameterValue(SYNC_SOURCE_TYPE));

                // For example, a row with index part "1.3" gives "1.3.1" for the manual switch and
                // "1.3.2" for the forced switch, and both share the same resolver text.
                con.addValue(idx + ".1", "Manual switch to source " + info, "");
                con.addValue(idx + ".2", "Forced switch to source " + info, "");
            }
        }
        return con;
    }
}
