/*
 * Loads WAN cross-connections for a managed resource as iterators of attribute lists. query reads
 * Layer, Slot and Port from the constraint. When the slot holds a WAN/LAN module it builds channel
 * rows for that slot and port; otherwise it lists BasicXC objects filtered by layer and role and
 * keeps those whose ends are not both VC4. The channel path merges channels that exist on the
 * resource with generated placeholder channels, ordered by channel number, then passes each row
 * through WanXcTransformer, DirectionClosure and a WanXc wrapper, with sncpStatusClosure added
 * when SncpStatus is selected. WANAttributeTransformer separately reshapes BasicXC or channel rows
 * into the same connection attributes.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.common.xc.WanXc;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class WanXcLoader extends AbstractXcLoader
{
  public WanXcLoader(MBeanContext context)
  {
    super(context);
  }

  public int getXCType()
  {
    return 1;
  }

  public String getXCClass()
  {
    return "no.dravivio.im.vines.sdh.BasicXC";  
  }

  /**
   * Find the layer constraint.
   * @param where - array of constraints (ManagedResourceWhere)
   * @return layer or -1 if not defined
   */
  private int getLayer(IWhere where)
  {
    int layer = - 1;
    Attribute lAtt = ((AttributeList)where).getAttribute("Layer");
    if (lAtt != null)
    {
      Object lV = lAtt.getValue();
      // Layer may arrive as an AxxEnum or as any Number; any other type fails the Number cast.
      if (lV instanceof AxxEnum)
        layer = ((AxxEnum)lV).value();
      else
        layer = ((Number)lV).intValue();
    }      
    return layer; 
  }

  /**
   * Find the slot / port constraint.
   * @param where - array of constraints (ManagedResourceWhere)
   * @return slot and port, each -1 if not defined
   */
  private SPHolder getSlotPort(IWhere where)
  {
    // Each value must be an Integer when present; a missing Slot or Port gives -1, so a where
    // without either yields SPHolder(-1, -1).
    int slot = ((AttributeList)where).getAttribute("Slot") != null ? 
              ((Integer)((AttributeList)where).getAttribute("Slot").getValue()).intValue() : -1;
    int port = ((AttributeList)where).getAttribute("Port") != null ? 
              ((Integer)((AttributeList)where).getAttribute("Port").getValue()).intValue() : -1;
    return new SPHolder(slot, port);
  }

  /**
   * Queries wan channels if the slot holds a WAN/LAN module, otherwise all wan connections.
   */
  public AxxIterator query(String[] select, IWhere where)
  {
    AxxIterator it = null;
    int layer = getLayer(where);
    SPHolder sp = getSlotPort(where);
    int slot = sp.getSlot();
    int port = sp.getPort();
    // The module check chooses the path: channel rows for a WAN/LAN slot, BasicXC rows otherwise.
    // An unset slot of -1 is passed to the check unchanged.
    if (ShelfUtil.hasWANLANModule(getContext().getResource().getRID(), slot))
      it = queryWan(select, where, layer, slot, port);
    else 
      it = queryAll(select, where, layer, slot, port);
    return it;
  }

  /**
   * Query for all connections.
   * @param select
   * @param where
   * @param layer
   * @param slot
   * @param port
   * @return iterator
   */
  private AxxIterator queryAll(String[] select, IWhere where, int layer, int slot, int port)
  {
    ManagedResourceWhere manWhere = new ManagedResourceWhere();
    // Only BasicXCs with BasicXcType 1 and XcRole 4 are fetched. The Layer term is added only when
    // the constraint gave one, so layer -1 returns every layer.
    AVLFExpression exp = new AVLFExpression(1);
    if (layer != - 1) exp.addEquals("Layer", new Integer(layer));
    exp.addEquals("BasicXcType", new Integer(1));
    exp.addEquals("XcRole", new Integer(4));
    manWhere.addAVLFExpression(exp);
    ManagedResource resource = getContext().getResource();
    AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.BasicXC", null, manWhere, null);
    
    List<AttributeList> all = new ArrayList<AttributeList>();
    // checkList names the endpoint attributes passed to WanXcHandler.transformXcAtts for each kept
    // connection.
    List<String> checkList = new ArrayList<String>();
    checkList.add("A");
    checkList.add("B");
    checkList.add("Protection");
    while (it.hasNext())
    {
      // Rows are pulled from the resource iterator in batches of up to 10.
      Object[] o = it.next_n(10);
      for (int i = 0; i < o.length; i++)
      {
        MoAttributeList xcAtts = (MoAttributeList)o[i];
        if (isWanXc(xcAtts))
        {
          MOID xc = xcAtts.getMOID();
          AttributeList atts = WanXcHandler.transformXcAtts(getContext(), xc, checkList, xcAtts);
          all.add(atts);
        }
      }
    }
    // Every matching row is held in memory before BidirPredicate wraps the list, so the whole
    // result is read before the first row is returned.
    it = new AxxIteratorWrapper(all);    
    it = new AxxIteratorWrapper(it, new BidirPredicate());
    return it;
  }

  /**
   * Filters out connections whose Direction and Termination values are both 2.
   */
  private static class BidirPredicate implements Predicate
  {
    public boolean evaluate(Object o)
    {
      boolean res = true;
      AttributeList atts = (AttributeList)o;
      AxxEnum dir = (AxxEnum)atts.getValue("Direction");
      AxxEnum term = (AxxEnum)atts.getValue("Termination");
      // A row missing either value is kept; for example Direction 2 with no Termination passes,
      // while Direction 2 with Termination 2 is dropped.
      if (dir != null && term != null && 
          dir.value() == 2 && term.value() == 2)
        res = false;
      return res;  
    }    
  }

  /**
   * Check if this xc is a wan xc.
   * 
   * @param xcAtts
   * @return true unless both ends are VC4
   */
  private boolean isWanXc(MoAttributeList xcAtts)
  {
    MOID a = (MOID)xcAtts.getValue("AEnd");
    MOID b = (MOID)xcAtts.getValue("BEnd");
    // The row is kept when at least one end is not of the VC4 class, so VC4 to VC12 is kept and
    // VC4 to VC4 is dropped.
    return !a.getClassname().equals("no.dravivio.im.vines.sdh.VC4") || !b.getClassname().equals("no.dravivio.im.vines.sdh.VC4");
  }

  /**
   * Query the wan channels of the given slot and port and turn them into wan connections.
   */
  private AxxIterator queryWan(String[] select, IWhere where, int layer, int slot, int port)
  {
    boolean isDownstream = false;
    boolean isBidir = false;
    // queryWanChannels reads Layer, Slot and Port straight from the constraint, so all three must
    // be present on this path.
    AxxIterator it = queryWanChannels(getContext().getResource(), select, where);

    if (((AttributeList)where).getAttribute("Groups") != null)
    {
      // The Groups value is itself an Attribute whose value is an AxxEnum; the constraint id and
      // integer value of that enum set the direction flags below.
      AxxEnum groups = (AxxEnum)((Attribute)((AttributeList)where).getAttribute("Groups").getValue()).getValue();
      String consId = groups.getConstraintId();
      // With a constraint id and value 2 the rows are downstream. Without a constraint id they are
      // downstream and bidirectional. With a constraint id and any other value both flags stay
      // false.
      if (consId != null && ((Integer)groups.getValue()).intValue() == 2)
        isDownstream = true;
      else if (consId == null)
      {
        isDownstream = true;
        isBidir = true;
      }
    }
    
    
    XmlRpcResource resource = (XmlRpcResource)getContext().getResource();
    // Each channel row is rewritten into connection attributes using the direction flags fixed
    // here; the later stages see only the rewritten rows.
    it = new AxxIteratorWrapper(it, new WanXcTransformer(resource, slot, port, layer, isDownstream, isBidir));

    // Without a Groups attribute in the constraint, DirectionClosure leaves the direction empty.
    it = new AxxIteratorWrapper(it, new DirectionClosure((AttributeList)where));
    // Rows that are not already WanXc instances are wrapped into WanXc after Dir has been added.
    it = new AxxIteratorWrapper(it, wanConnectionTransformer);

    // The SNCP status step is added only when the select list asks for SncpStatus.
    if (isSelected(select, "SncpStatus"))
      it = new AxxIteratorWrapper(it, sncpStatusClosure);

    return it;
  }

  /**
   * Turns one WAN channel row into a connection row, in place. The resource, constraint id and
   * direction flags are fixed at construction and shared by every row it transforms.
   */
  private static class WanXcTransformer implements Transformer
  {
    private final boolean isDownStream;
    private final boolean isBidir;
    private final XmlRpcResource resource;
    private final ContId contId;

    public WanXcTransformer(XmlRpcResource resource, int slot, int port, int layer, boolean isDownStream, boolean isBidir)
    {
      this.resource = resource;
      // contId comes from the resource's constraint repository and tags every AxxEnum this
      // transformer creates.
      this.contId = new ContId(resource.getConstraintRepository().getId().getId());
      this.isDownStream = isDownStream;
      this.isBidir = isBidir;
    }

    public Object transform(Object o)
    {
      MoAttributeList eos = (MoAttributeList)o;
      try
      {
        MOID moid = eos.getMOID();
        // MappingMode is removed from the row and defaults to 1 when absent; the placeholder
        // channels carry 1 through DEFAULT_CHANNEL_ATTS.
        Attribute mm = eos.removeAttribute("MappingMode");
        int mappingMode = 1;
        if (mm != null)
          mappingMode = mm.getIntValue();

        if (mappingMode == 2)
          log.warn("Free wan channel " + eos.getMOID());
        // ChannelNo is required and renamed to Channel. If it is missing, the exception is caught
        // below and the row is returned partly rewritten.
        Integer chNo = (Integer)eos.removeAttribute("ChannelNo").getValue();
        eos.add("Channel", chNo);

        // Modes 1 and 2 are always unmapped; mode 4 is unmapped only downstream and mode 3 only
        // upstream. For example, mode 3 with isDownStream true takes the mapped branch and looks
        // up a BasicXC.
        if (mappingMode == 1 || mappingMode == 2 || (mappingMode == 4 && isDownStream) || (mappingMode == 3 && !isDownStream))
          handleUnMappedChannel(eos, moid, chNo);
        else
          handleMappedChannel(eos, moid, mappingMode);

        // LcasChannelStatus must be an Integer here. Only 1 becomes TRUE, so the default value 2
        // on placeholder channels becomes FALSE.
        int lcasStatus = ((Integer)eos.getValue("LcasChannelStatus")).intValue();
        if (lcasStatus == 1)
        {
          eos.set("LcasChannelStatus", Boolean.TRUE);
        }
        else
        {
          eos.set("LcasChannelStatus", Boolean.FALSE);
        }
        eos.removeAttribute("MappingMode");
      }
      catch (Exception e)
      {
        // On failure the row is logged and still returned, with whatever changes had been applied
        // before the exception.
        log.error("Failure during wan loading. Details:" + eos.toColumnString(), e);
      }
      return eos;
    }

    private void handleMappedChannel(MoAttributeList eos, MOID moid, int mappingMode)
    {
      SPDCBKLM ch = new SPDCBKLM(moid);
      // getBasicXC returns null when no BasicXC matches; this method then reads from that value.
      MoAttributeList xc = getBasicXC(ch, mappingMode);
      try
      {
        // The BasicXC is registered in the container database; any failure there, such as an
        // existing entry, is ignored.
        resource.getContainerDB().create(xc.getMOID());
      }
      catch (Exception e)
      {
      }

      eos.set("Id", xc.getMOID());

      eos.add("A", ch);
      // B is taken from the end opposite to the one getBasicXC matched: AEnd when downstream, BEnd
      // when upstream.
      String bEnd = isDownStream ? "AEnd" : "BEnd";
      MOID bTp = (MOID)xc.getValue(bEnd);
      SPDCBKLM bTpMapped = XCStructureManager.getLogical(resource, new SPDCBKLM(bTp));
      eos.add("B", bTpMapped);

      MOID pTp = (MOID)xc.getValue("PEnd");
      // An absent or null PEnd gives the empty SPDCBKLM as Protection, so Protection is always
      // set.
      if (pTp != null && !pTp.isNull())
      {
        SPDCBKLM pTpMapped = XCStructureManager.getLogical(resource, new SPDCBKLM(pTp));
        eos.add("Protection", pTpMapped);
      }
      else
        eos.add("Protection", SPDCBKLM.EMPTY);

      // ProtectedTP must be an Integer. 1 is kept, and any other value, such as 0 or 3, becomes 2.
      int protectedTp = ((Integer)xc.getValue("ProtectedTP")).intValue();
      if (protectedTp == 1)
        eos.add("ProtectedTp", new AxxEnum(protectedTp, "WanProtectedTp", contId));
      else
        eos.add("ProtectedTp", new AxxEnum(2, "WanProtectedTp", contId));
      eos.add(xc.getAttribute("Description"));
      eos.add("BNE", bTp);
      eos.add("PNE", pTp);

      // Only downstream rows that are not bidirectional use the downstream capacities;
      // bidirectional and upstream rows both use the upstream ones.
      if (isBidir == false && isDownStream)
      {        
        eos.add("AdminCapacity", eos.getValue("AdminCapacityDownstream"));
        eos.add("OperCapacity", eos.getValue("OperCapacityDownstream"));
      }
      else
      {
        eos.add("AdminCapacity", eos.getValue("AdminCapacityUpstream"));
        eos.add("OperCapacity", eos.getValue("OperCapacityUpstream"));
      }
      // The WithinCapacity values are dropped after AdminCapacity and OperCapacity have been set.
      eos.removeAttribute("WithinCapacityDownstream");
      eos.removeAttribute("WithinCapacityUpstream");

    }

    private void handleUnMappedChannel(MoAttributeList eos, MOID moid, Integer chNo)
    {
      // An unmapped channel becomes a one-ended row: no Id, empty B and Protection, ProtectedTp 1,
      // Termination 1, and both capacities FALSE.
      eos.set("Id", null);
      eos.add("A", new SPDCBKLM(moid));
      eos.add("B", SPDCBKLM.EMPTY);
      eos.add("Protection", SPDCBKLM.EMPTY);
      eos.add("ProtectedTp", new AxxEnum(1, "WanProtectedTp", contId));
      eos.add("Description", "");
      eos.add("BNE", null);
      eos.add("PNE", null);
      eos.add("Termination", new AxxEnum(1, "Termination", contId));
      eos.add("AdminCapacity", Boolean.FALSE);
      eos.add("OperCapacity", Boolean.FALSE);
    }

    /**
     * Give the BasicXC whose end matches the physical TP of the given channel.
     *
     * @param channel
     * @param mappingMode
     * @return the BasicXC attributes. If not any, returns null.
     */
    private MoAttributeList getBasicXC(SPDCBKLM channel, int mappingMode)
    {
      MoAttributeList xc = null;
      // The channel is resolved to its physical TP first, because the BasicXC query matches ends
      // by physical class and index.
      SPDCBKLM physWanTp = XCStructureManager.getPhysical(resource, channel);
      ManagedResourceWhere where = new ManagedResourceWhere();
      no.dravivio.il.xmlrpc.avlf.AVLFExpression exp = new no.dravivio.il.xmlrpc.avlf.AVLFExpression(1);
      String cn = physWanTp.getMOID().getClassname();
      String oid = MOIDUtil.getIndexPart(physWanTp.getMOID());
      String xcEnd = "AEnd";
      // Downstream channels are matched on BEnd and upstream ones on AEnd, the opposite of the end
      // that handleMappedChannel reads as B.
      if (isDownStream)
        xcEnd = "BEnd";
      exp.addMOIDLIKE(xcEnd, cn, oid, "i.i.ba");
      where.addAVLFExpression(exp);
      AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.BasicXC", null, where, null);

      // Only the first matching BasicXC is used; any further matches are ignored, and no match is
      // logged and returned as null.
      if (it.hasNext())
      {
        Object[] o = it.next_n(1);
        if (o != null && o.length > 0)
          xc = (MoAttributeList)o[0];
      }
      if (xc == null)
        log.error("No corresponding BasicXC found for channel : " + channel.toString());

      return xc;
    }

  }


  /**
   * Closure which adds the direction taken from the Groups constraint as a Dir attribute.
   */
  private class DirectionClosure implements Closure, XcConstants
  {
    String dir = "";

    /**
     * The direction label is computed once here, so every row passed to execute receives the same
     * value.
     */
    public DirectionClosure(AttributeList list)
    {
      Attribute groups = list.getAttribute("Groups");
      // The Groups value is itself an Attribute. Its label is used only when that attribute is
      // named Direction; otherwise the direction is Bidir. Without Groups it stays empty.
      Attribute direction = groups != null ? (Attribute)groups.getValue() : null;
      if (groups == null)
        dir = "";
      else if (direction.getName().equalsIgnoreCase("Direction"))
      {
        AxxEnum dirEnum = (AxxEnum)direction.getValue();
        dir = dirEnum.getLabel();
      }
      else
        dir = "Bidir";
    }

    public void execute(Object o)
    {
      AttributeList list = (AttributeList)o;
      // Each row gets a Dir attribute; WANAttributeTransformer reads and removes an attribute with
      // that name.
      list.add(new Attribute("Dir", dir));
    }
  }

  public static class WANAttributeTransformer implements Transformer
  {
    /**
     * Channel attributes read from whichever end of a BasicXC is the WAN channel and merged into
     * the row.
     */
    String[] WANCHANNEL_ATTLIST = new String[] {
      "ChannelNo", "OperCapacityUpstream", "OperCapacityDownstream",
      "AdminCapacityUpstream", "AdminCapacityDownstream",
      "LcasChannelStatus", "InternalTp"
    };
    private MBeanContext context = null;
    private ContId contId = null;

    public WANAttributeTransformer(MBeanContext context)
    {
      this.context = context;
      this.contId = new ContId(context.getResource().getConstraintRepository().getId().getId());
    }

    public Object transform(Object o)
    {
      // A plain AttributeList is rewrapped as a MoAttributeList keyed by its Id value; any other
      // input must already be a MoAttributeList.
      AttributeList aList = o instanceof AttributeList ? (AttributeList)o : null;
      MoAttributeList list = aList == null ? (MoAttributeList)o :
          new MoAttributeList((MOID)aList.getValue("Id"), aList);
      try
      {
        MOID xcMoid = (MOID)list.getValue("Id");
        XmlRpcResource resource = (XmlRpcResource)context.getResource();
        boolean mapped = false;
        AttributeList attList = null;

        try
        {
          // Registration in the container database is attempted for every row, and any failure is
          // ignored.
          context.getResource().getContainerDB().create(xcMoid);
        }
        catch (Exception e)
        {
        }
        // Dir is required and removed. Only "Downstream" and "Bidir" set a flag, so any other
        // label, including the empty one, is treated as upstream.
        String direction = (String)list.removeAttribute("Dir").getValue();
        boolean isDownstream = direction.equals("Downstream");
        boolean isBidir = direction.equals("Bidir");

        if (xcMoid != null && xcMoid.getClassname().equalsIgnoreCase("no.dravivio.im.vines.sdh.BasicXC"))
        {
          MOID aMoid = (MOID)list.removeAttribute("AEnd").getValue();
          MOID bMoid = (MOID)list.removeAttribute("BEnd").getValue();
          MOID pMoid = (MOID)list.removeAttribute("PEnd").getValue();
          SPDCBKLM a = resolveLogical(resource, new SPDCBKLM(aMoid));
          SPDCBKLM b = resolveLogical(resource, new SPDCBKLM(bMoid));
          // A PEnd without an object id resolves to an empty SPDCBKLM instead of being looked up.
          SPDCBKLM p = pMoid.getObjectId() != null ? resolveLogical(resource, new SPDCBKLM(pMoid)) :
            new SPDCBKLM();

          attList = new AttributeList();
          // The end whose logical class name contains "eos.WAN" after the first character becomes
          // A with Termination 3. Otherwise the ends swap, B becomes A and Termination is 2.
          if (a.getMOID().getClassname().indexOf("eos.WAN") > 0)
          {
            attList = resource.getAttributes(a.getMOID(), WANCHANNEL_ATTLIST);
            xcMoid = a.getMOID();
            list.add("AEnd", xcMoid);
            list.add("BEnd", b.getMOID());
            list.add("A", a);
            list.add("B", b);
            list.add("Termination", new AxxEnum(3, "Termination", contId));
            Attribute lcas = attList.removeAttribute("LcasChannelStatus");
            if (lcas != null)
              list.add("LcasChannelStatus", lcas.getIntValue() == 2 ? Boolean.FALSE : Boolean.TRUE);
          }
          else
          {
            attList = resource.getAttributes(b.getMOID(), WANCHANNEL_ATTLIST);
            xcMoid = b.getMOID();
            list.add("AEnd", xcMoid);
            list.add("BEnd", a.getMOID());
            list.add("A", b);
            list.add("B", a);
            list.add("Termination", new AxxEnum(2, "Termination", contId));
            Attribute lcas = attList.removeAttribute("LcasChannelStatus");
            if (lcas != null)
              list.add("LcasChannelStatus", lcas.getIntValue() == 2 ? Boolean.FALSE : Boolean.TRUE);
          }

          // A null PEnd MOID gives an empty Protection even though p was resolved above.
          if (pMoid.isNull())
            list.add("Protection", new SPDCBKLM());
          else
            list.add("Protection", p);

          // Direction is 2 for bidirectional rows and 1 otherwise; XcInfo gives the same choice as
          // readable text.
          list.set("Direction", new AxxEnum(isBidir ? 2 : 1, "DIRECTION", contId));
          if (isBidir)
            list.add(new Attribute("XcInfo", "WAN Bidir"));
          else if (isDownstream)
            list.add(new Attribute("XcInfo", "VCAT Downstream"));
          else
            list.add(new Attribute("XcInfo", "VCAT Upstream"));

          if (list.getAttribute("ProtectedTP") != null)
          {
            // ProtectedTP is replaced by a ProtectedTp enum: 1 stays 1 and every other value
            // becomes 2.
            int protectedTp = getIntValue(list.removeAttribute("ProtectedTP"));
            if (protectedTp == 1)
              list.add("ProtectedTp", new AxxEnum(1, "WanProtectedTp", contId));
            else
              list.add("ProtectedTp", new AxxEnum(2, "WanProtectedTp", contId));
          }
          // The channel attributes are merged last, after LcasChannelStatus has been taken out of
          // them.
          if (attList.size() > 0)
            list.addAll(attList);
          mapped = true;
        }
        // Rows whose Id is not a BasicXC are treated as a bare channel: A is the Id itself, the
        // other ends are empty and Id is cleared.
        if (!mapped)
        {
          SPDCBKLM a = new SPDCBKLM(xcMoid);
          list.add("A", a);
          list.add("B", new SPDCBKLM());
          list.add("Protection", new SPDCBKLM());
          list.add("AEnd", xcMoid);
          list.add("BEnd", null);
          list.add("PEnd", null);
          list.add("Direction", new AxxEnum(isBidir ? 2 : 1, "DIRECTION", contId));
          list.add("ProtectedTp", new AxxEnum(1, "WanProtectedTp", contId));
          list.add("Termination", new AxxEnum(1, "Termination", contId));
          list.removeAttribute("Id");
          list.add("Id", null);
        }

        // Capacities already set are kept. Otherwise downstream rows copy the downstream value and
        // all others, bidirectional included, copy the upstream value.
        if (list.getAttribute("OperCapacity") == null)
        {
          Boolean withinVal = isDownstream ?
            (Boolean)list.getValue("OperCapacityDownstream") :
            (Boolean)list.getValue("OperCapacityUpstream");
          list.add("OperCapacity", withinVal);
        }
        if (list.getAttribute("AdminCapacity") == null)
        {
          Boolean withinVal = isDownstream ?
            (Boolean)list.getValue("AdminCapacityDownstream") :
            (Boolean)list.getValue("AdminCapacityUpstream");
          list.add("AdminCapacity", withinVal);
        }
        // Channel is copied from ChannelNo, which stays on the row; a missing ChannelNo fails here
        // and is logged below.
        list.add("Channel", list.getAttribute("ChannelNo").getValue());

        try
        {
          SPDCBKLM a_tp = (SPDCBKLM)list.getValue("A");
          // Layer is derived from the A end; if that fails the row is returned without a Layer.
          int layer_value = XcUtil.getLayer(a_tp);
          list.add("Layer", new AxxEnum(layer_value));
        }
        catch (Exception ex)
        {
        }
      }
      catch (Exception e)
      {
        log.error("Failure during wan loading. Details:" + list.toColumnString(), e);
      }
      // The plain attribute list is returned, not the MoAttributeList wrapper.
      return list.getAttributeList();
    }

    /**
     * Every end lookup in transform goes through this method, so it is the single point where
     * physical ends become logical TPs.
     */
    public SPDCBKLM resolveLogical(XmlRpcResource resource, SPDCBKLM tpRef)
    {
      return XCStructureManager.getLogical(resource, tpRef);
    }
  }


  public static AxxIterator queryWanChannels(ManagedResource resource, String[] select, IWhere iWhere)
  {
    AttributeList where = (AttributeList)iWhere;
    Object o = (where.getAttribute("Layer").getValue());
    // Layer may be an AxxEnum or any Number; Slot and Port must be Numbers and must be present.
    int layer = o instanceof AxxEnum ? ((AxxEnum)o).value() : ((Number)o).intValue();
    int slot = ((Number)where.getValue("Slot")).intValue();
    int port = ((Number)where.getValue("Port")).intValue();
    AxxIterator it = EmptyIterator.getInstance();

    // get the concatenationMode for the current slot & port
    int conCatMode = getConcatenationMode(resource, slot, port);

    // check concatenationLayer
    if (matchConcatenationLayer(resource, conCatMode, slot, port, layer))
    {
      // Layers other than 1, 2 and 3 fall through the switch and return the empty iterator.
      switch (layer)
      {
        case 1:
          it = getVC12WanChannels(resource, where, conCatMode, slot, port, layer);
          break;
        case 2:
        case 3:
          it = getVC34WanChannels(resource, where, conCatMode, slot, port, layer);
          break;
      }
    }

    return it;
  }

  private static int getConcatenationMode(ManagedResource resource, int slot, int port)
  {
    // The concatenation mode is read from the VCGroup object for this slot and port and must be an
    // Integer.
    MOID vcg = new MOID("no.dravivio.im.vines.eos.VCGroup", "190:" + slot + "." + port, resource.getRID());
    return ((Integer)resource.getAttribute(vcg, "Concatenation")).intValue();
  }

  /**
   * Return true if we should handle this concatMode and layer combination
   * @return true if the concatenation mode belongs to the layer
   */
  private static boolean matchConcatenationLayer(ManagedResource resource, int concat, int slot, int port, int layer)
  {
    // Each layer accepts two modes: layer 1 with 2 or 5, layer 2 with 3 or 6, layer 3 with 4 or 7.
    // For example layer 1 with mode 3 gives false and an empty result.
    return 
           layer == 1 && (concat == 2 ||
                          concat == 5) ||
           layer == 2 && (concat == 3 ||
                          concat == 6) ||
           layer == 3 && (concat == 4 ||
                          concat == 7);
  }

  private static AxxIterator getVC12WanChannels(ManagedResource resource, AttributeList where, int concat, int slot, int port, int layer)
  {
    // Generated placeholders and channels that exist on the resource are combined by
    // createChannelIterator, capped at the layer's potential channel count.
    List<MoAttributeList> allChannelList = generateAllSTM16PotensialWANChannels(resource, slot, port, layer);
    List<MoAttributeList> mappedChList = getMappedChannels(resource, slot, port, layer);
    int maxNumPotensial = getNumPotensialChannels(resource, layer);
    return createChannelIterator(concat, allChannelList, mappedChList, maxNumPotensial);
  }

  private static int getNumPotensialChannels(ManagedResource resource, int layer)
  {
    int potCh = 0;
    
    // The cap is 63, 48 or 16 by layer and 0 for any other layer.
    switch (layer)
    {
      case 1 : potCh = 63; break;
      case 2 : potCh = 48; break;
      case 3 : potCh = 16; break;
    }
    return potCh;
  }

  public static List<MoAttributeList> getMappedChannels(ManagedResource resource, int slot, int port, int layer)
  {
    List<MoAttributeList> chList = new ArrayList<MoAttributeList>();
    String wanClass = XcUtil.getWANChannelClassName(layer);
    IWhere where = XcUtil.getSlotPortFilter(slot, port);
    // Existing channel objects of the layer's class are read for this slot and port, in batches of
    // 10.
    AxxIterator mappedIt = resource.getIterator(wanClass, null, where, null);
    try
    {
      while (mappedIt.hasNext())
      {
        Object[] o = mappedIt.next_n(10);
        for (int i = 0; i < o.length; i++)
        {
          MoAttributeList chAtts = (MoAttributeList)o[i];
          chList.add(chAtts);
        }
      }
    }
    finally
    {
      // The resource iterator is closed even when reading fails part way through.
      mappedIt.close();
    }
    return chList;
  }

  private static AxxIterator getVC34WanChannels(ManagedResource resource, AttributeList where, int concat, int slot, int port, int layer)
  {
    List<MoAttributeList> allChannelList = generateAllSTM16PotensialWANChannels(resource, slot, port, layer);
    List<MoAttributeList> mappedChList = getMappedChannels(resource, slot, port, layer);
    int maxNumPotensial = getNumPotensialChannels(resource, layer);
    return createChannelIterator(concat, allChannelList, mappedChList, maxNumPotensial);
  }

  private static AxxIterator createChannelIterator(int concat, List<MoAttributeList> allChannelList, List<MoAttributeList> mappedChList, int maxNumPotensial)
  {
    // The set is ordered and deduplicated by ChannelNo only. Existing channels go in first, so a
    // placeholder with the same number is skipped and the real channel wins.
    TreeSet<AttributeList> chSet = new TreeSet<AttributeList>(new ChannelComparator());
    chSet.addAll(mappedChList);
    int numUsedPotChs = 0;
    // The counter limits only the placeholders added; existing channels do not count toward
    // maxNumPotensial.
    for (Iterator<MoAttributeList> iterator = allChannelList.iterator(); iterator.hasNext() && numUsedPotChs < maxNumPotensial; )
    {
      MoAttributeList potCh = iterator.next();
      if (chSet.contains(potCh) == false)
      {
        chSet.add(potCh);
        numUsedPotChs++;
      }
    }
    AxxIterator it = null;
    // For modes 5, 6 and 7, a set with more than one channel is reduced to the lowest-numbered
    // channel. For example, channels 1, 2 and 3 under mode 6 return only channel 1.
    if ((concat == 5 || concat == 6 || concat == 7) && chSet.size() > 1)
    {
      MoAttributeList firstCh = (MoAttributeList)chSet.first();
      List<AttributeList> l = new ArrayList<AttributeList>(1);
      l.add(firstCh);
      it = new AxxIteratorWrapper(l);
    }
    else
      it = new AxxIteratorWrapper(chSet);
    return it;
  }

  private static class ChannelComparator implements Comparator<Object>
  {
    public int compare(Object o1, Object o2)
    {
      MoAttributeList chA = (MoAttributeList)o1;
      MoAttributeList chB = (MoAttributeList)o2;
      Integer chNoA = (Integer)chA.getValue("ChannelNo");
      Integer chNoB = (Integer)chB.getValue("ChannelNo");
      // ChannelNo must be an Integer on both rows; the comparison is ascending.
      return chNoA.compareTo(chNoB);
    }
  }

  private static List<MoAttributeList> generateAllSTM16PotensialWANChannels(ManagedResource resource, int slot, int port, int layer)
  {
    final int VCG_OFFSET = 10;
    // Ports 13 to 18 use the middle limits and ports from 19 upward the smallest; ports below 13
    // get the full count.
    final int VCG_FIRST_STM4 = VCG_OFFSET +3, VCG_LAST_STM4 = VCG_OFFSET + 8, VCG_FIRST_STM1 = VCG_OFFSET + 9;
    List<MoAttributeList> all = null;
    int maxEntries = 0;
    switch (layer)
    {
      case 1:
        all = (List<MoAttributeList>)new ArrayList<MoAttributeList>(63);
        maxEntries = 63;
        break;
      case 2:
        // For layer 2, port 12 allows 48 channels, port 15 allows 12 and port 20 allows 3.
        int max_tu3 = 48;
        if (port >= VCG_FIRST_STM4 && port <= VCG_LAST_STM4)
          max_tu3 = 12;
        else if (port >= VCG_FIRST_STM1)
          max_tu3 = 3;
        all = (List<MoAttributeList>)new ArrayList<MoAttributeList>(max_tu3);
        maxEntries = max_tu3;
        break;
      case 3:
        int max_au4 = 16;
        if (port >= VCG_FIRST_STM4 && port <= VCG_LAST_STM4)
          max_au4 = 4;
        else if (port >= VCG_FIRST_STM1)
          max_au4 = 1;
        all = (List<MoAttributeList>)new ArrayList<MoAttributeList>(max_au4);
        maxEntries = max_au4;
        break;
      default:
        all = (List<MoAttributeList>)new ArrayList<MoAttributeList>();
        break;
    }
    // Layer 1 uses one AUG4 holding 63 channels. Ports from 13 upward also use one AUG4, while
    // lower ports walk four AUG4s.
    int maxAug4 = 4;
    if (layer == 1)
      maxAug4 = 1;
    else if (port >= VCG_FIRST_STM4)
      maxAug4 = 1;
    for (int aug4Nr = 1; aug4Nr <= maxAug4; aug4Nr++)
    {
      // The AUG4 index is built from slot, port and the 1-based AUG4 number.
      MOID aug4 = new MOID("no.dravivio.im.vines.sdh.AUG4", "24:" + slot + "." + port + ".010" + aug4Nr + "00000000", resource.getRID());
      createPotensialTPsUnderAUG4(all, aug4, layer, maxEntries, aug4Nr);
    }

    return all;
  }

  private static void createPotensialTPsUnderAUG4(List<MoAttributeList> all, MOID aug4, int layer, int limit, int aug4Nr)
  {
    MOIDList au4s = getPotensialAU4s(layer,limit, new SPDCBKLM(aug4));
    // The limit is checked before each AU4. At port 20 on layer 2, the first AU4 adds 3 channels
    // and the loop stops, and a limit of 0 adds nothing.
    for (int au4Nr = 0; au4Nr < au4s.size() && all.size() < limit; au4Nr++)
    {
      MOID au4 = au4s.get(au4Nr);
      switch(layer)
      {
        case 1:
          createAllPotensiaWANVC12(all, new SPDCBKLM(au4), aug4Nr, au4Nr + 1);
          break;
        case 2:
          createAllPotensialWANVC3(all, new SPDCBKLM(au4), aug4Nr, au4Nr + 1);
          break;
        case 3:
          createAllPotensialWANVC4(all, new SPDCBKLM(au4), aug4Nr, au4Nr + 1);
          break;
      }
    }
  }

  private static void createAllPotensialWANVC4(List<MoAttributeList> all, SPDCBKLM au4, int aug4Nr, int i)
  {
    int slotNr = au4.getSlot();
    int portNr = au4.getPort();
    StringBuffer baseOid = new StringBuffer(30);
    baseOid.append("209");
    baseOid.append(":");
    baseOid.append(slotNr);
    baseOid.append(".");
    baseOid.append(portNr);
    baseOid.append(".");
    baseOid.append(au4.getDcbklm().toHexString());

    MOID ch = new MOID("no.dravivio.im.vines.eos.WANVC4Channel", baseOid.toString(), au4.getMOID().getResourceId());
    MoAttributeList vc4Atts = new MoAttributeList(ch);
    vc4Atts.add("Id", ch);

    // Numbers run 1 to 16 across AUG4s, e.g. AUG4 2 and AU4 3 give 4 * 1 + 3 = 7.
    int chNr = 4 * (aug4Nr-1) + i;
    vc4Atts.add("ChannelNo", new Integer(chNr));
    vc4Atts.addAll(DEFAULT_CHANNEL_ATTS);
    all.add(vc4Atts);
  }

  private static MOIDList getPotensialAU4s(int layer, int limit, SPDCBKLM aug4)
  {
    MOIDList l = new MOIDList(4);
    // Layer 1 uses only the first AU4 of the AUG4, and other layers use all four.
    int maxAu4 = layer == 1 ? 1 : 4;
    for (int i = 1; i <= maxAu4; i++)
    {
      String au4Oid = "no.dravivio.im.vines.sdh.AU4:" + aug4.getSlot() + "." + aug4.getPort() +
        "." + ("0" + aug4.getValueD()) +
        "0" + aug4.getValueC() + "0" + i + "000000";
      MOID au4 = new MOID("no.dravivio.im.vines.sdh.AU4", au4Oid, aug4.getMOID().getResourceId());
      l.add(au4);
    }
    return l;
  }

  private static void createAllPotensiaWANVC12(List<MoAttributeList> all, SPDCBKLM au4, int aug4Nr, int au4Nr)
  {
    // Three TUG3s, each with 7 TUG2s of 3 TU12s, give the 63 layer-1 channels under one AU4.
    for (int tug3Nr = 1; tug3Nr <= 3; tug3Nr++)
      createAllPotensialWANVC12UnderTUG(all, au4, aug4Nr, au4Nr, tug3Nr);
  }

  private static void createAllPotensialWANVC12UnderTUG(List<MoAttributeList> all, SPDCBKLM au4, int aug4Nr, int au4Nr, int tug3Nr)
  {
    String dcb = au4.getDcbklm().toDCBHexString();
    int slotNr = au4.getSlot();
    int portNr = au4.getPort();
    StringBuffer baseOid = new StringBuffer(30);
    baseOid.append("192");
    baseOid.append(":");
    baseOid.append(slotNr);
    baseOid.append(".");
    baseOid.append(portNr);
    baseOid.append(".");
    baseOid.append(dcb);
    baseOid.append("0"+tug3Nr);
    RID rid = au4.getMOID().getResourceId();
    
    for (int tug2Nr = 1; tug2Nr <= 7; tug2Nr++)
    {
      for (int tu12Nr = 1; tu12Nr <= 3; tu12Nr++)
      {
        StringBuffer oid = new StringBuffer(30);
        oid.append(baseOid);
        oid.append("0"+tug2Nr);
        oid.append("0"+tu12Nr);
        MOID ch = new MOID("no.dravivio.im.vines.eos.WANVC12Channel", oid.toString(), rid);
        MoAttributeList tu12Atts = new MoAttributeList(ch);
        tu12Atts.add("Id", ch);

        // Numbers run 1 to 63, e.g. TUG3 2, TUG2 7 and TU12 3 give 3 + 18 + 21 = 42.
        int chNr = tu12Nr + (tug2Nr-1) * 3 + (tug3Nr-1)*21;
        tu12Atts.add("ChannelNo", new Integer(chNr));
        tu12Atts.addAll(DEFAULT_CHANNEL_ATTS);

        all.add(tu12Atts);
      }
    }
  }

  private static void createAllPotensialWANVC3(List<MoAttributeList> all, SPDCBKLM au4, int aug4Nr, int au4Nr)
  {
    for (int tug3Nr = 1; tug3Nr <= 3; tug3Nr++)
      createAllPotensialWANVC3UnderTUG(all, au4, aug4Nr, au4Nr, tug3Nr);
  }

  private static void createAllPotensialWANVC3UnderTUG(List<MoAttributeList> all, SPDCBKLM au4, int aug4Nr, int au4Nr, int tug3Nr)
  {
    String dcb = au4.getDcbklm().toDCBHexString();
    int slotNr = au4.getSlot();
    int portNr = au4.getPort();
    StringBuffer baseOid = new StringBuffer(30);
    baseOid.append("194");
    baseOid.append(":");
    baseOid.append(slotNr);
    baseOid.append(".");
    baseOid.append(portNr);
    baseOid.append(".");
    baseOid.append(dcb);
    baseOid.append("0"+tug3Nr);
    baseOid.append("0000");
    RID rid = au4.getMOID().getResourceId();

    StringBuffer oid = new StringBuffer(30);
    oid.append(baseOid);

    MOID ch = new MOID("no.dravivio.im.vines.eos.WANVC3Channel", oid.toString(), rid);
    MoAttributeList tu3Atts = new MoAttributeList(ch);
    tu3Atts.add("Id", ch);

    // Numbers run 1 to 48, e.g. AUG4 2, AU4 4 and TUG3 3 give 3 + 9 + 12 = 24.
    int chNr = tug3Nr + (au4Nr-1) * 3 + (aug4Nr-1) * 12;
    tu3Atts.add("ChannelNo", new Integer(chNr));
    tu3Atts.addAll(DEFAULT_CHANNEL_ATTS);

    all.add(tu3Atts);
  }

  // these are the default attributes for a wan channel.
  // they should all make sense when used for a channel for which we cannot retrieve data
  private static List<Attribute> DEFAULT_CHANNEL_ATTS = new AttributeList();
  /**
   * The defaults are filled before the list is made unmodifiable, so any later add to
   * DEFAULT_CHANNEL_ATTS fails.
   */
  static
  {
    DEFAULT_CHANNEL_ATTS.add(new Attribute("MappingMode", new Integer(1)));
    DEFAULT_CHANNEL_ATTS.add(new Attribute("LcasChannelStatus", new Integer(2)));
    DEFAULT_CHANNEL_ATTS.add(new Attribute("InternalTp", DCBKLM.EMPTY));
    DEFAULT_CHANNEL_ATTS.add(new Attribute("Dcbklm", DCBKLM.EMPTY));
    DEFAULT_CHANNEL_ATTS.add(new Attribute("AdminCapacity", Boolean.FALSE));
    DEFAULT_CHANNEL_ATTS = Collections.unmodifiableList(DEFAULT_CHANNEL_ATTS);
  }

  private static final Transformer wanConnectionTransformer = new Transformer()
  {
    public Object transform(Object arg)
    {
      // A null row passes through unchanged, and a row that is already a WanXc is not wrapped
      // again.
      Object o = (AttributeList)arg;
      if (o != null && !(o instanceof WanXc))
        o = new WanXc((AttributeList)o);
      return o;
    }
  };
}
