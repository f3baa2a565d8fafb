/*
 * Builds an enum of LANX and WANX ports that may join a LAG. It first collects the index parts of
 * all UNI objects. It then queries ports with CapabilitySet 4 and no Lag reference. Ports whose
 * index part matches a UNI are skipped, and the rest are added after a "0.0" placeholder, keyed by
 * index part with the MOID as value.
 */
package no.dravivio.im.vines.ethernet;

import java.util.ArrayList;
import java.util.List;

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

public class LagMemberConstraintFactory extends ResourceConstraintFactory
{
  private static final String ATT_ETHERNET_PORT_CS = "CapabilitySet";
  private static final String ATT_ETHERNET_PORT_LAG = "Lag";

  /**
   *  returns an enum with the LANX/WANX ports that may join a LAG (not in a LAG, not a UNI)
   */
  public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository)
  {
    List<String> exclude_list = new ArrayList<String>();
    // An empty attribute array is requested because only each UNI's MOID is needed.
    AxxIterator uni_iter = resource.getIterator("no.dravivio.im.vines.es.UNI", null, null, new String[]{});
    while (uni_iter.hasNext())
    {
      Object next_n[] = uni_iter.next_n(25);
      for (int i = 0; i < next_n.length; i++)
      {
        MoAttributeList next = (MoAttributeList) next_n[i];
        // Only the index part is stored, so exclusion below is a plain string match against port
        // indexes.
        exclude_list.add(MOIDUtil.getIndexPart(next.getMOID()));     
      }
    }
    
    AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(getConstraintId());
    items.addValue("0.0", "<select source>", "<select source>");

    ManagedResourceWhere ethernet_port_where = new ManagedResourceWhere();
    AVLFExpression mode_exp = new AVLFExpression(1);
    // CapabilitySet must equal 4; ports with 0 or 1 are the ones L1VlanMuxMemberMemberFactory
    // offers instead.
    mode_exp.addEquals(ATT_ETHERNET_PORT_CS, new AxxBitInteger(4L));
    // An unset Lag reference keeps ports that are already in a LAG out of the list.
    mode_exp.addMOIDIsNull(ATT_ETHERNET_PORT_LAG);
    ethernet_port_where.addAVLFExpression(mode_exp);

    AxxIterator lanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS, ATT_ETHERNET_PORT_LAG});
    AxxIterator wanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS, ATT_ETHERNET_PORT_LAG});
    ChainedAxxIterator iter = new ChainedAxxIterator();
    iter.add(lanx_iter);
    iter.add(wanx_iter);

    while (iter.hasNext())
    {
      Object next_n[] = iter.next_n(25);

      for (int i = 0; i < next_n.length; i++)
      {
        MoAttributeList next = (MoAttributeList) next_n[i];
        MOID next_moid = next.getMOID();
        String next_idx = MOIDUtil.getIndexPart(next_moid);
        // For example, a UNI with index "1.3" removes the LANX or WANX port whose index is also
        // "1.3".
        if(!exclude_list.contains(next_idx))
        {
          items.addValue(next_idx, next_moid, "");
        }
      }
    }

    return items;
  }
}
