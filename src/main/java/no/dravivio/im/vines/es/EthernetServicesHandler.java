/*
 * Implements the Ethernet-services operations for one managed resource by reading and writing
 * attributes on that resource, one at a time or in batches. It reports system settings, classifies
 * candidate ports by type and layer, and builds per-port settings whose enums are narrowed to the
 * port's capability. It also creates services and UNIs as table rows, prepares ports by writing
 * CapabilitySet and PbPortType, deletes private profiles with no users, and narrows transport
 * enums using the transports already held by flow control points. The batch methods queue reads in
 * a fixed order and then take results back out by position, so the queueing order and the indexes
 * used to read results must stay in step.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Closure;

public class EthernetServicesHandler extends no.dravivio.im.tech.es.EthernetServicesHandler {
  private static final long serialVersionUID = 4326588962279750732L;

  private static final Logger log = Logger.getLogger();

  public EthernetServicesHandler(MBeanInfo info) {
    super(info);
  }

  @Override
  protected void initFeatures() {
    features = 1;
  }

  @Override
  public AttributeList resolveSystemSettings(String[] sysatts) {
    AttributeList rc = new AttributeList();
    try {
      Batch b = new Batch();
      // The switch is addressed by a fixed instance id on this handler's resource, and its
      // SwitchMode becomes the value for the first requested name.
      b.getAttribute(new MOID("no.dravivio.im.vines.bridge.Switch", "176", getId().getResourceId()), "SwitchMode");
      resource.executeBatch(b);
      // The batch holds exactly one operation, so its result is at index 0.
      BatchGet bg = (BatchGet)b.getBatchList().get(0);
      rc.add(sysatts[0], ((AttributeList)bg.getResult()).getValue("SwitchMode"));
    } catch (MBeanException me) {
    }
    // The second and third names get fixed values even when the read failed; in that case
    // sysatts[0] is missing from the result. sysatts must hold at least three names.
    rc.add(sysatts[1], Boolean.TRUE);
    rc.add(sysatts[2], "v2");
    return rc;
  }

  @Override
  public AxxIterator resolvePortTypes(MOID[] uni_candidates) {
    List<AttributeList> holder = new ArrayList<>();
    try {
      Batch b = new Batch();
      String[] atts = {"EthPortType", "CapabilitySet"};
      // One read is queued per candidate, and each result's MOID identifies its port when the
      // results are walked below.
      for (int i = 0; i < uni_candidates.length; i++) {
        b.getAttributes(uni_candidates[i], atts);
      }
      resource.executeBatch(b);
      List<BatchOp> l = b.getBatchList();
      Iterator<BatchOp> iter = l.iterator();
      while (iter.hasNext()) {
        BatchGet bg = (BatchGet)iter.next();
        AttributeList res = (AttributeList)bg.getResult();
        Integer pt = (Integer)res.getValue(atts[0]);
        // An EthPortType of 3 is reported as XGE and any other value as GE.
        String type = pt.intValue() == 3 ? "XGE" : "GE";
        Long cap = (Long)res.getValue(atts[1]);
        // CapabilitySet 1 gives L1, 4 gives L2, and anything else keeps "--". For example,
        // EthPortType 1 with capability 4 yields Type GE and Mode L2.
        String mode = "--";
        if (cap.intValue() == 1) {
          mode = "L1";
        }
        if (cap.intValue() == 4) {
          mode = "L2";
        }
        AttributeList info = new AttributeList();
        info.add("Id", bg.getMoid());
        info.add("Type", type);
        info.add("Mode", mode);
        holder.add(info);
      }
    } catch (MBeanException mbe) {
    }
    // If executeBatch throws, the loop never runs and an empty iterator is returned.
    return new AxxIteratorWrapper(holder);
  }

  @Override
  public AttributeList resolvePortSettings(MOID uni_candidate) {
    AttributeList rc = new AttributeList();
    try {
      boolean is_lanx = "no.dravivio.im.vines.ethernet.LANXPort".equals(uni_candidate.getClassname());
      // These indexes match the order in which reads are queued below: port attributes first, then
      // LANX settings only for LANX ports, then the switch port. The switch port's result is
      // therefore at index 2 for LANX ports and at index 1 otherwise.
      int portatts = 0;
      int settingsatts = 1;
      int swportatts = is_lanx ? 2 : 1;
      Batch batch = new Batch();
      batch.getAttributes(uni_candidate, new String[] {"EthPortType", "CapabilitySet"});
      if (is_lanx) {
        String idx = MOIDUtil.getIndexPart(uni_candidate);
        // The settings object's id is the port's index part after a fixed prefix, on this
        // handler's resource.
        MOID lanxSettings = new MOID("no.dravivio.im.vines.ethernet.LANXSettings", "222:" + idx, moid.getResourceId());
        batch.getAttributes(lanxSettings, new String[] {"OperatingStatus", "FlowControlBackpressureAdminMode"});
      }
      // The switch port uses the candidate's object id.
      MOID sw_port = new MOID("no.dravivio.im.vines.bridge.SwitchPort", uni_candidate.getObjectId().getId(),
          moid.getResourceId());
      batch.getAttributes(sw_port, new String[] {"PbPortType"});
      resource.executeBatch(batch);
      AttributeList ucAtts = (AttributeList)((BatchGet)batch.getBatchList().get(portatts)).getResult();
      Long cap = (Long)ucAtts.getValue("CapabilitySet");
      // UNI_LAYER starts at 0. Capability 1 or 4 narrows it to one layer, any other non-zero
      // capability replaces it with NAEnum, and 0 leaves it unnarrowed.
      AxxEnum ul = new AxxEnum(0, "UNI_LAYER", getContainerId());
      if (cap.intValue() == 1 || cap.intValue() == 4) {
        // Capability 1 keeps enum value 1, and capability 4 keeps 2.
        int keep_enum_value = (cap.intValue() == 1 ? 1 : 2);
        // The loop walks a clone of the value set while removing from the live constraint, so
        // removals do not disturb it. For capability 4, every value except 2 is removed and the
        // enum is then set to 2.
        AxxEnumConstraint enumConstr = (AxxEnumConstraint)ul.getConstraint().clone();
        for (int i = 0; i < enumConstr.getAxxValueSet().length; i++) {
          AxxEnum next_v = enumConstr.getAxxValueSet()[i];
          if (next_v.value() != keep_enum_value) {
            ((AxxEnumConstraint)ul.getConstraint()).removeValue(next_v.value());
          }
        }
        ul.setValue(keep_enum_value);
      } else if (cap.intValue() != 0) {
        ul = new AxxEnum("NAEnum", getContainerId());
      }
      rc.add("UniLayer", ul);
      // These defaults apply to non-LANX ports, and an EthPortType of 3 raises the port mode to 9.
      int ps_val = 6, fc_val = 3;
      if (is_lanx) {
        AttributeList lxAtts = (AttributeList)((BatchGet)batch.getBatchList().get(settingsatts)).getResult();
        ps_val = ((Integer)lxAtts.getValue("OperatingStatus")).intValue();
        fc_val = ((Integer)lxAtts.getValue("FlowControlBackpressureAdminMode")).intValue();
      } else {
        Integer pt = (Integer)ucAtts.getValue("EthPortType");
        if (pt.intValue() == 3) {
          ps_val = 9;
        }
      }
      AttributeList swAtts = (AttributeList)((BatchGet)batch.getBatchList().get(swportatts)).getResult();
      Integer pbpt_val = (Integer)swAtts.getValue("PbPortType");
      // A missing PbPortType gives a null UniPbType rather than an enum.
      rc.add("UniPbType", pbpt_val == null ? null : new AxxEnum(pbpt_val.intValue(), "PB_PORT_TYPE", getContainerId()));
      AxxEnum ps = new AxxEnum(ps_val, "PORT_MODE", getContainerId());
      AxxEnum fc = new AxxEnum(fc_val, "FLOW_CONTROL", getContainerId());
      rc.add("PortSpeed", ps.getLabel());
      rc.add("FlowControl", fc.getLabel());
      // The half-duplex message wins. The flow-control message is set only when the port mode is
      // neither 4 nor 2 and flow control is 2 or 1.
      if (ps.value() == 4 || ps.value() == 2) {
        rc.add("ErrorMessage", IMConstants.PORT_SETTING_HALF_DUPLEX);
      } else if (fc.value() == 2 || fc.value() == 1) {
        rc.add("ErrorMessage", IMConstants.PORT_SETTING_FLOWCONTROL);
      }
      rc.add("DefaultPortPriority", new AxxEnum(1, "IEEE_PRIORITY"));
    } catch (Exception e) {
      // Any failure here, such as unboxing a missing value or a failed cast, is logged and adds
      // the not-available message. Entries added before the failure stay in rc.
      log.error("resolvePortSettings failed for " + uni_candidate, e);
      rc.add("ErrorMessage", IMConstants.PORT_SETTINGS_NA);
    }
    return rc;
  }

  @Override
  public AxxIterator queryAllUNIs() {
    String[] uniAtts = new String[] {"UniName", "PortType", "Layer", "NoOfConfiguredEVCs", "MaxNumberOfEVCs"};
    AxxIterator iter = resource.getIterator("no.dravivio.im.vines.es.UNI", null, null, uniAtts);
    // For each row handed to the closure, a managed bean is created for its Id. An existing
    // instance is expected and ignored, other errors are printed, and rows without an Id are
    // skipped.
    return new AxxIteratorWrapper(iter, new Closure() {
      @Override
      public void execute(Object arg) {
        AttributeList list = (AttributeList)arg;
        MOID id = (MOID)list.getValue("Id");
        if (id != null) {
          try {
            context.getManagementServer().create(id, null, null);
          } catch (InstanceAlreadyExistsException iaee) {
            // This exception is OK.
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  @Override
  public MOID createEthernetService(AxxEnum serviceType, String serviceDescr) {
    // The service table is found through this handler's EthernetServiceView attribute, and the new
    // row carries only the description.
    MOID tableMoid = (MOID)resourceGetAttribute(this.moid, "EthernetServiceView");
    AttributeList attList = new AttributeList();
    attList.add("ServiceDescription", serviceDescr);
    return resource.addRow(tableMoid, attList, "no.dravivio.im.vines.es.EthernetService");
  }

  @Override
  public boolean prepareUNISource(MOID port, AttributeList prepAtts) {
    AxxEnum v = (AxxEnum)prepAtts.getValue("PortPrepLayer");
    if (v != null) {
      int cap_val = 0, pb_val = 0;
      // PortPrepLayer 1 maps to capability 1, 2 to capability 4, 4 to capability 4 with PbPortType
      // 2, and 5 to capability 4 with PbPortType 3. Any other value writes capability 0.
      switch (v.value()) {
      case 1:
        cap_val = 1;
        break;
      case 2:
        cap_val = 4;
        break;
      case 4:
        cap_val = 4;
        pb_val = 2;
        break;
      case 5:
        cap_val = 4;
        pb_val = 3;
        break;
      default:
      }
      resource.setAttribute(port, "CapabilitySet", new Integer(cap_val));
      // PbPortType is written only for layers 4 and 5, on the switch port that shares the port's
      // object id.
      if (pb_val != 0) {
        MOID sw_port = new MOID("no.dravivio.im.vines.bridge.SwitchPort", port.getObjectId().getId(),
            this.moid.getResourceId());
        resource.setAttribute(sw_port, "PbPortType", new Integer(pb_val));
      }
    }
    // Returns true in every case; when PortPrepLayer is absent, nothing is written.
    return true;
  }

  @Override
  public MOID createUNI(AttributeList createAtts) {
    MOID tableMoid = (MOID)resourceGetAttribute(this.moid, "UNI");
    MOID newUNI = resource.addRow(tableMoid, createAtts, "no.dravivio.im.vines.es.UNI");
    create(newUNI);
    return newUNI;
  }

  public void deleteUnUsedPrivateProfiles() {
    ManagedResourceWhere where = new ManagedResourceWhere();
    // The filter selects private bandwidth profiles whose CurrentUsers equals 0.
    AVLFExpression exp = new AVLFExpression(2);
    exp.addEquals("CurrentUsers", new Integer(0));
    where.addAVLFExpression(exp);
    try {
      AxxIterator it = resource.getIterator("no.dravivio.im.vines.es.PrivateBandwidthProfile", null, where, null);
      int batchSize = it.getPreferredBatchSize();
      // Every match is queued into one delete batch, which runs only after the iterator is closed.
      // An empty match list still executes an empty batch.
      Batch deleteBatch = new Batch();
      try {
        while (it.hasNext()) {
          Object[] o = it.next_n(batchSize);
          for (int i = 0; i < o.length; i++) {
            MoAttributeList profileAtts = (MoAttributeList)o[i];
            deleteBatch.delete(profileAtts.getMOID());
          }
        }
      } finally {
        it.close();
      }
      resource.executeBatch(deleteBatch);
    } catch (Exception e) {
      // If collection fails, no delete runs. Failures are logged, not rethrown.
      log.error("Failed deleting Private Profiles", e);
    }
  }

  @Override
  public AxxMOIDEnum resolveL2VLANTransports(MOIDList unis) {
    // Starts from the full ES_VLAN_MOIDENUM choice set and removes every transport held by a flow
    // control point on any given UNI, except the point whose MOID is this handler's own.
    AxxMOIDEnum res = new AxxMOIDEnum("0.0.0.0", "ES_VLAN_MOIDENUM", getContainerId());
    AxxMOIDEnumConstraint cstr = (AxxMOIDEnumConstraint)res.getConstraint();
    ChainedAxxIterator it = new ChainedAxxIterator();
    for (int i = 0; i < unis.size(); i++) {
      ManagedResourceWhere where = new ManagedResourceWhere();
      where.setIndexFilter(MOIDUtil.getIndexPart(unis.get(i), 1, 2));
      // One filtered iterator per UNI is chained, so the flow control points of all UNIs are read
      // as a single stream.
      it.add(getContext().getResource().getIterator("no.dravivio.im.vines.es.FlowControlPoint", null, where,
          null));
    }
    while (it.hasNext()) {
      Object[] next_n = it.next_n(25);
      for (int i = 0; i < next_n.length; i++) {
        MoAttributeList next = (MoAttributeList)next_n[i];
        if (!moid.equals(next.getMOID())) {
          MOID trval = (MOID)next.getValue("Transport");
          // Transports are removed from the choice set by their index part. Rows are read 25 at a
          // time.
          cstr.removeByValue(MOIDUtil.getIndexPart(trval));
        }
      }
    }    
    return res;
  }

  @Override
  public AxxMOIDEnum resolveL1VLANMUXTransports(MOIDList unis) {
    AxxMOIDEnum res = new AxxMOIDEnum("0.0.0.0", "ES_VLAN_MUX_MOIDENUM", getContainerId());
    // only_legal becomes the first non-null Transport found on a flow control point other than
    // this handler's own. Both loops stop as soon as it is set.
    MOID only_legal = null;
    // first find out if there is any EVC on any of the selected UNIs.
    ChainedAxxIterator it = new ChainedAxxIterator();
    for (int i = 0; i < unis.size(); i++) {
      ManagedResourceWhere where = new ManagedResourceWhere();
      where.setIndexFilter(MOIDUtil.getIndexPart(unis.get(i), 1, 2));
      it.add(getContext().getResource().getIterator("no.dravivio.im.vines.es.FlowControlPoint", null, where,
          null));
    }
    try {
      while (it.hasNext() && only_legal == null) {
        Object[] next_n = it.next_n(25);
        for (int i = 0; i < next_n.length && only_legal == null; i++) {
          MoAttributeList next = (MoAttributeList)next_n[i];
          if (!moid.equals(next.getMOID())) {
            MOID trval = (MOID)next.getValue("Transport");
            if (trval != null && !trval.isNull()) {
              only_legal = trval;
            }
          }
        }
      }
    } finally {
      it.close();
    }
    if (only_legal != null) {  // among enum set only transports with the same UNI id as only_legal.
      String only_legal_idx = MOIDUtil.getIndexPart(only_legal, 1, 2);
      AxxMOIDEnumConstraint cstr = (AxxMOIDEnumConstraint)res.getConstraint();
      AxxMOIDEnum[] enums = cstr.getAxxValueSet();
      for (int i = 0; i < enums.length; i++) {
        AxxMOIDEnum next = enums[i];
        Object label = next.getLabel();
        if (label instanceof MOID) {
          // Entries whose label is a MOID are compared by index part. A mismatching entry is
          // removed through the value formed by appending .0.0, so index 7 becomes value 7.0.0. If
          // only_legal stays null, the full set is returned.
          String enum_idx = MOIDUtil.getIndexPart((MOID)label);
          if (!only_legal_idx.equals(enum_idx)) {
            cstr.removeByValue(enum_idx + ".0.0");
          }
        }
      }
    }
    return res; 
  }

  @Override
  public AxxEnum getL2cpTunnelMode() {
    ContId contId = getContainerId();
    // Reads the same fixed switch instance as resolveSystemSettings, addressed here by
    // resource.getRID(). A null reading yields NAEnum.
    MOID switchMoid = new MOID("no.dravivio.im.vines.bridge.Switch", "176", resource.getRID());
    Integer l2cpTunnelMode = (Integer)resourceGetAttribute(switchMoid, "L2cpTunnellingMode");
    if (l2cpTunnelMode != null) {
      return new AxxEnum(l2cpTunnelMode.intValue(), "CONTROL_PROT_TUNNELING_MODE", contId);
    } else {
      return new AxxEnum("NAEnum", contId);
    }
  }
  
}
