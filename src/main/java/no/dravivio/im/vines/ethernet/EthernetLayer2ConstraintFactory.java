/*
 * Builds the list of sources a user can pick for a constraint. It queries LAN ports, WAN ports and
 * link aggregations with one shared filter, chains the three iterators, and adds every row it
 * finds under its MOID index part. Unlike the ERP ports factory, it applies no status-flag
 * condition, no switch-mode check and no per-port lookups.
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

/**
 * This factory checks for available Ports and Link aggregation where
 * CapabilitySet = 4 and no Lag is set
 */
public class EthernetLayer2ConstraintFactory extends ResourceConstraintFactory {
  private static final String ATT_ETHERNET_PORT_CS = "CapabilitySet";
  private static final String ATT_ETHERNET_PORT_LAG = "Lag";

  public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
    AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(getConstraintId());
    // Placeholder added first, so the constraint always has at least this entry.
    items.addValue("0.0", "<select source>", "<select source>");
    ManagedResourceWhere ethernet_port_where = new ManagedResourceWhere();
    // Both conditions go into a single expression: CapabilitySet equals 4 and the Lag MOID is
    // null.
    AVLFExpression mode_exp = new AVLFExpression(1);
    mode_exp.addEquals(ATT_ETHERNET_PORT_CS, new AxxBitInteger(4L));
    mode_exp.addMOIDIsNull(ATT_ETHERNET_PORT_LAG);
    ethernet_port_where.addAVLFExpression(mode_exp);
    // The same where-clause is reused for all three classes, including the link aggregations
    // themselves.
    AxxIterator lanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS});
    AxxIterator wanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS});
    AxxIterator lag_iter = resource.getIterator("no.dravivio.im.vines.bridge.LinkAggregation", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS});

    // chain all iterators together
    ChainedAxxIterator iter = new ChainedAxxIterator();
    // Entries are added in this order: LAN ports, then WAN ports, then aggregations.
    iter.add(lanx_iter);
    iter.add(wanx_iter);
    iter.add(lag_iter);
    
    while (iter.hasNext()) {
      // Rows come in batches of up to 25; the loop uses the real array length.
      Object[] next_n = iter.next_n(25);
      for (int i = 0; i < next_n.length; i++) {
        MoAttributeList next = (MoAttributeList) next_n[i];
        MOID next_moid = next.getMOID();
        String next_idx = MOIDUtil.getIndexPart(next_moid);
        // The key is the MOID index part, the value is the full MOID, and the description is
        // empty.
        items.addValue(next_idx, next_moid, "");
      }
    }
    return items;
  }
}
