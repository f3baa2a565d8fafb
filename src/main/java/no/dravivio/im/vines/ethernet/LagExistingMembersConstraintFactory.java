/*
 * Builds an enum of LANX and WANX ports whose Lag reference is set, that is, ports already in a
 * LAG. A "0.0" placeholder comes first. Each entry is keyed by the port's index part and holds its
 * MOID with an empty description.
 */
package no.dravivio.im.vines.ethernet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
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

public class LagExistingMembersConstraintFactory extends ResourceConstraintFactory
{
  private static final String ATT_ETHERNET_PORT_LAG = "Lag";

  public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository)
  {
    AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(getConstraintId());
    // The placeholder's label is a string rather than a MOID, so callers can tell it apart from a
    // real port.
    items.addValue("0.0", "<select source>", "<select source>");

    ManagedResourceWhere ethernet_port_where = new ManagedResourceWhere();
    AVLFExpression mode_exp = new AVLFExpression(1);
    // Only ports with a non-null Lag reference are returned, and only that attribute is fetched.
    mode_exp.addMOIDNotNull(ATT_ETHERNET_PORT_LAG);
    ethernet_port_where.addAVLFExpression(mode_exp);

    AxxIterator lanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_LAG});
    AxxIterator wanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_LAG});
    // LANX ports are drained before WANX ports, which sets the order of the entries.
    ChainedAxxIterator iter = new ChainedAxxIterator();
    iter.add(lanx_iter);
    iter.add(wanx_iter);

    while (iter.hasNext())
    {
      // Fetched in batches of up to 25; a short batch is handled by the loop bound.
      Object next_n[] = iter.next_n(25);

      for (int i = 0; i < next_n.length; i++)
      {
        MoAttributeList next = (MoAttributeList) next_n[i];
        MOID next_moid = next.getMOID();
        String next_idx = MOIDUtil.getIndexPart(next_moid);
        items.addValue(next_idx, next_moid, "");
      }
    }

    return items;
  }
}
