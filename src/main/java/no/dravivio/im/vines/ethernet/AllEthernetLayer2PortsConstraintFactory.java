/*
 * Builds the choice list of ports whose CapabilitySet equals the filter value. A "0.0" entry
 * labelled "<select source>" comes first. It is followed by the matching LANX ports, WANX ports
 * and link aggregations, in that order. Each entry is keyed by the index part of its MOID and
 * holds the MOID itself. The three queries are chained into one iterator that is read in batches
 * of 25.
 */
package no.dravivio.im.vines.ethernet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

public class AllEthernetLayer2PortsConstraintFactory extends ResourceConstraintFactory {
    /**
     * This name is the only attribute in the filter, and the same name is the one attribute
     * requested from each query.
     */
    private static final String ATT_ETHERNET_PORT_CS = "CapabilitySet";

    public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository) {
        AxxMOIDEnumConstraint oItems = new AxxMOIDEnumConstraint(getConstraintId());
        // The placeholder is added before any query runs, so it heads the list.
        oItems.addValue("0.0", "<select source>", "<select source>");

        ManagedResourceWhere oEthernetPortWhere = new ManagedResourceWhere();
        // The filter holds a single equality test on CapabilitySet, shared by all three queries.
        AVLFExpression oModeExp = new AVLFExpression(1);
        oModeExp.addEquals(ATT_ETHERNET_PORT_CS, new AxxBitInteger(4L));
        oEthernetPortWhere.addAVLFExpression(oModeExp);

        AxxIterator oLanxIter = oResource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, oEthernetPortWhere, new String[] { "CapabilitySet" } );
        AxxIterator oWanxIter = oResource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, oEthernetPortWhere, new String[] { "CapabilitySet" } );
        AxxIterator oLagIter = oResource.getIterator("no.dravivio.im.vines.bridge.LinkAggregation", null, oEthernetPortWhere, new String[] { "CapabilitySet" } );

        ChainedAxxIterator oIter = new ChainedAxxIterator();
        oIter.add(oLanxIter);
        oIter.add(oWanxIter);
        oIter.add(oLagIter);

        while (oIter.hasNext()) {
            // Rows are read in batches by next_n(25), and each batch is handled entry by entry
            // until the chain reports no more.
            Object[] oNext = oIter.next_n(25);
            for (int i = 0; i < oNext.length; i++) {
                MoAttributeList oNextList = (MoAttributeList) oNext[i];
                MOID oNextMoid = oNextList.getMOID();
                String strNextIdx = MOIDUtil.getIndexPart(oNextMoid);
                // The key is the MOID's index part and the value is the full MOID; the third
                // argument is left empty.
                oItems.addValue(strNextIdx, oNextMoid, "");
            }
        }

        return oItems;
    }
}
