/*
 * Builds an enum of all MirrorPortProfile objects. A "0.0" placeholder comes first. Each profile
 * is keyed by its index part and holds its MOID, using the same batch loop as the port factories.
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

public class MirrorProfileConstraintFactory extends ResourceConstraintFactory
{
  public AxxValueConstraint createConstraint(ManagedResource oResource, ConstraintRepository oRepository)
  {
    AxxMOIDEnumConstraint oItems = new AxxMOIDEnumConstraint(getConstraintId());
    // The placeholder's label is a string, so it cannot be mistaken for a profile MOID.
    oItems.addValue("0.0", "<select profile>", "<select source>");

    // Null filter and attribute arguments make the query return every profile.
    AxxIterator oLanxIter = oResource.getIterator("no.dravivio.im.vines.bridge.MirrorPortProfile", null, null, null);
    ChainedAxxIterator oIter = new ChainedAxxIterator();
    oIter.add(oLanxIter);

    while (oIter.hasNext())
    {
      // Batches hold up to 25 entries each and may be shorter.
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
