/*
 * Builds the ES_VLAN_MUX_MOIDENUM constraint. It starts with a "none" entry, then queries WANX and
 * LANX ports whose CapabilitySet equals a fixed bit value. The two iterators are chained and one
 * entry is added per port, keyed by its slot and port. Ports are read in the iterator's preferred
 * batch size.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.val.AxxBitInteger;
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
 * VLanMuxConstraintFactory is responsible for creating ES_VLAN_MUX_MOIDENUM
 * which contains all VLAN Multiplexing Eth MOIDS from the IM.
 */
public class VLanMuxConstraintFactory extends ResourceConstraintFactory {
  public static final String ES_VLAN_MUX_MOIDENUM = "ES_VLAN_MUX_MOIDENUM";
  private static final String ATT_CAPABILITIES = "CapabilitySet";
  private static final String ATT_L1VMUX = "L1Vmux";


  public VLanMuxConstraintFactory() {
  }

  public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
    // create constraint
    AxxMOIDEnumConstraint enConst = new AxxMOIDEnumConstraint(ES_VLAN_MUX_MOIDENUM);
    // Added first, so "none" comes before all port entries.
    enConst.addValue("0.0.0.0", "none", "none");

    // create where clause
    AVLFExpression capabilities_exp = new AVLFExpression(2);
    // One where clause serves both port queries, so WANX and LANX ports are filtered the same way.
    capabilities_exp.addEquals(ATT_CAPABILITIES, new AxxBitInteger(2L));
    ManagedResourceWhere muxWhere = new ManagedResourceWhere();
    muxWhere.addAVLFExpression(capabilities_exp);

    // read all WANXs
    AxxIterator iterWANX = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, muxWhere, new String[]{ATT_CAPABILITIES, ATT_L1VMUX});
    // read all LANXs
    AxxIterator iterLANX = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, muxWhere, new String[]{ATT_CAPABILITIES, ATT_L1VMUX});

    // loop though all
    ChainedAxxIterator it = new ChainedAxxIterator();
    // WANX ports are chained before LANX ports, so their entries come first in the enum.
    it.add(iterWANX);
    it.add(iterLANX);
    int batchSize = it.getPreferredBatchSize();
    try {
      while (it.hasNext()) {
        Object[] o = it.next_n(batchSize);
        for (int i = 0; i < o.length; i++) {
          MoAttributeList atts = (MoAttributeList) o[i];
          MOID moid = atts.getMOID();
          // idx is Slot, Port given as slot.port.0.0
          String idx = MOIDUtil.getIndexPart(moid, 1, 2);
          idx = idx + ".0.0";
          enConst.addValue(idx, moid, "");
        }

      }
    } finally {
      // Closing in finally runs even when a read or cast inside the loop fails.
      it.close();
    }
    return enConst;
  }
}
