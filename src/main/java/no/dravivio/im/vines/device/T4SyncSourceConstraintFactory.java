/*
 * Builds a MOID-valued enumeration of T4 sync source choices. It starts with two fixed text
 * entries and then adds one entry per SDHPort that the query returns. The query filters on SdhRate
 * and fetches only that attribute. Each port is keyed by the index part of its MOID, with the MOID
 * itself as the label.
 */
package no.dravivio.im.vines.device;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;
import no.dravivio.mgt.query.avlf.AVLFExpression;

/**
 * Builds the selectable T4 sync sources: the internal T0 and the SDH ports
 * with an SdhRate of 1, 2 or 3.
 */
public class T4SyncSourceConstraintFactory extends ResourceConstraintFactory {
    private static final String ATT_SDHRATE = "SdhRate";

    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
        AxxMOIDEnumConstraint items_t4 = new AxxMOIDEnumConstraint(getConstraintId());
        // The "<select source>" label on the "0.0" entry is what TxSyncSourceAddRowStrategy
        // rejects. The "internal T0" label on "0.1" is a plain string, so that strategy stores a
        // null port with type 2.
        items_t4.addValue("0.0", "<select source>", "<select source>");
        items_t4.addValue("0.1", "internal T0", "internalT0");

        ManagedResourceWhere where = new ManagedResourceWhere();
        AVLFExpression rate_exp = new AVLFExpression(2);
        rate_exp.addEquals(ATT_SDHRATE, new AxxEnum(1));
        rate_exp.addEquals(ATT_SDHRATE, new AxxEnum(2));
        rate_exp.addEquals(ATT_SDHRATE, new AxxEnum(3));
        where.addAVLFExpression(rate_exp);

        AxxIterator iter = resource.getIterator("no.dravivio.im.vines.sdh.SDHPort", null, where, new String[]{ATT_SDHRATE});

        while (iter.hasNext()) {
            // Rows arrive in batches of at most 25, and the inner loop goes by the returned
            // array's length, so a short last batch is handled.
            Object[] next_n = iter.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                MOID next_moid = next.getMOID();
                String next_idx = MOIDUtil.getIndexPart(next_moid);
                // The port MOID is passed as the label, and TxSyncSourceAddRowStrategy reads it
                // back as a MOID. The SDHPort class then gives sync source type 1.
                items_t4.addValue(next_idx, next_moid, "");
            }
        }
        return items_t4;
    }
}
