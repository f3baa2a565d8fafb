/*
 * Builds the ALL_RING_ERPG_LIST choice list. It has a leading MOID.NULL entry labelled "none -",
 * then one entry per ERProtectionGroup instance, keyed by the index part of its MOID and holding
 * the MOID. Rows come unfiltered, in batches of 25, through a chained iterator wrapping the single
 * query. The list is set not to render MOID icons.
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

public class AllRingErpgConstraintFactory extends ResourceConstraintFactory {
    private static final String ENUM_ALL_RING_ERPG_LIST = "ALL_RING_ERPG_LIST";
    private static final String ATT_RING_CONTROL_MODE = "RingControlMode";

    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
        AxxMOIDEnumConstraint itemsERPG = new AxxMOIDEnumConstraint(ENUM_ALL_RING_ERPG_LIST);
        // The null MOID gives a "none" choice at the head of the list, keyed by MOID.NULL's string
        // form.
        itemsERPG.addValue(MOID.NULL.toString(), MOID.NULL, "none -");

        // The where argument is null and the attribute array is empty, unlike the filtered port
        // query.
        final AxxIterator iterERPG = resource.getIterator("no.dravivio.im.vines.ethernet.ERProtectionGroup", null, null, new String[0]);

        ChainedAxxIterator iter = new ChainedAxxIterator();
        iter.add(iterERPG);

        while (iterERPG.hasNext()) {
            Object[] next_n = iter.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                MOID next_moid = next.getMOID();
                String next_idx = MOIDUtil.getIndexPart(next_moid);
                itemsERPG.addValue(next_idx, next_moid, "");
            }
        }

        // MOID icons are turned off for this list only; the other factories here do not set this.
        itemsERPG.setRenderMoidIcon(false);
        return itemsERPG;
    }
}
