package no.dravivio.im.vines.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 * VLanConstraintFactory is responsible for creating ES_VLAN_MOIDENUM which contains
 * "none" and all VLAN moids from the IM.
 */
public class VLanConstraintFactory extends ResourceConstraintFactory {
  public static final String ES_VLAN_MOIDENUM = "ES_VLAN_MOIDENUM";

  public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
    // create constraint
    AxxMOIDEnumConstraint enConst = new AxxMOIDEnumConstraint(ES_VLAN_MOIDENUM);
    enConst.addValue("0.0.0.0", "none", "none");
    // read all VLAN managed objects
    AxxIterator it = resource.getIterator("no.dravivio.im.vines.bridge.VLAN", null, null, new String[0]);
    int batchSize = it.getPreferredBatchSize();
    try {
      while (it.hasNext()) {
        Object[] o = it.next_n(batchSize);
        for (int i = 0; i < o.length; i++) {
          MoAttributeList atts = (MoAttributeList) o[i];
          MOID moid = atts.getMOID();
          // idx is VLAN objectid, given as 0.0.objectid.0 in enum
          String idx = MOIDUtil.getIndexPart(moid);
          // For example, VLAN index 5 becomes 0.0.5.0.
          idx = "0.0." + idx + ".0";
          enConst.addValue(idx, moid, "");
        }

      }
    } finally {
      // The iterator is closed even if reading a batch fails.
      it.close();
    }
    return enConst;
  }
}
