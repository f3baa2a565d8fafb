/*
 * Builds the selectable list of ERProtectionGroup objects whose RingControlMode equals enum value
 * 3. A "none -" entry keyed by the string form of MOID.NULL comes first. The mode filter is passed
 * as a where clause to the resource iterator, so the matching happens in the query, and only
 * RingControlMode is fetched. Matches are added in the order the iterator yields them, keyed by
 * their index part, and icon rendering is turned off on the finished list.
 */
package no.dravivio.im.vines.ethernet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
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
 * Provides selection for subring ethernet ring protection groups.
 * 
 */
public class SubRingErpgConstraintFactory extends ResourceConstraintFactory {


    private static final String ENUM_SUB_RING_ERPG_LIST = "SUB_RING_ERPG_LIST";
    
    private static final String ATT_RING_CONTROL_MODE = "RingControlMode";

    /**
     *
     * {@inheritDoc}
     */
    public AxxValueConstraint createConstraint(ManagedResource resource,
            ConstraintRepository repository) {

        // Instantiate local variable.
        AxxMOIDEnumConstraint itemsERPG = new AxxMOIDEnumConstraint(ENUM_SUB_RING_ERPG_LIST);

        // The first entry lets the user pick no protection group at all.
        itemsERPG.addValue(MOID.NULL.toString(), MOID.NULL, "none -");

        // Filter protection group where mode is subrign
        ManagedResourceWhere erpgWhere = new ManagedResourceWhere();
        AVLFExpression mode_exp = new AVLFExpression(2);
        mode_exp.addEquals(ATT_RING_CONTROL_MODE,
                new AxxEnum(3));
        // An object is listed only if it meets the equality on RingControlMode in this where
        // clause.
        erpgWhere.addAVLFExpression(mode_exp);
        AxxIterator iterERPG = resource.getIterator(
                "no.dravivio.im.vines.ethernet.ERProtectionGroup", null,
                erpgWhere, new String[] { ATT_RING_CONTROL_MODE });

        ChainedAxxIterator iter = new ChainedAxxIterator();
        iter.add(iterERPG);
        while (iterERPG.hasNext()) {
            // Up to 25 rows are taken per call.
            Object[] next_n = iter.next_n(25);
            for (int i = 0; i < next_n.length; i++) {
                MoAttributeList next = (MoAttributeList) next_n[i];
                MOID next_moid = next.getMOID();
                String next_idx = MOIDUtil.getIndexPart(next_moid);

                // The index string is the stored value, the MOID is the display object, and the
                // description is empty.
                itemsERPG.addValue(next_idx, next_moid, "");
            }
        }

        // Icons are switched off for every entry, the placeholder included.
        itemsERPG.setRenderMoidIcon(false);
        return itemsERPG;
    }

}
