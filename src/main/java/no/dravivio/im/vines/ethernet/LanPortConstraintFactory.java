/*
 * Builds an enum of every LANX port, with no filter or attribute selection. A "0.0" placeholder
 * comes first. Each port is keyed by its index part and carries its MOID as the value.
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

/**
 * Enum of LANX ports.
 */
public class LanPortConstraintFactory extends ResourceConstraintFactory
{
  public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository)
  {
    AxxMOIDEnumConstraint oItems = new AxxMOIDEnumConstraint(getConstraintId());
    oItems.addValue("0.0", "<select source>", "<select source>");

    AxxIterator oLanxIter = oResource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, null, null);
    // The chain holds a single iterator, which keeps the same batch loop as the factories that
    // chain LANX and WANX.
    ChainedAxxIterator oIter = new ChainedAxxIterator();
    oIter.add(oLanxIter);

    while (oIter.hasNext())
    {
      // Fetched in batches of up to 25 until the iterator reports no more.
      Object aoNext[] = oIter.next_n(25);

      for (int i = 0; i < aoNext.length; i++)
      {
        MoAttributeList oNext = (MoAttributeList) aoNext[i];
        MOID oNextMoid = oNext.getMOID();
        String next_idx = MOIDUtil.getIndexPart(oNextMoid);
        oItems.addValue(next_idx, oNextMoid, "");
      }
    }

    return oItems;
  }
}
