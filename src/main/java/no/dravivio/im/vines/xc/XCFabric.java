/*
 * Manages cross-connects for one managed resource by registering a set of type handlers and then
 * delegating create, set, query and lookup calls to the base domain manager. Before any create or
 * set reaches the base class, SPDCBKLM values that have no MOID yet get one built from their slot,
 * port and layer, using XcUtil and the shelf's module type for that slot. Free-FTP attributes are
 * read from a fabric MBean found on the same resource, and query results are narrowed to the
 * selected columns.
 */
package no.dravivio.im.vines.xc;

import java.util.Collection;
import java.util.Iterator;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.fabric.AbstractEntityDomainManager;
import no.dravivio.im.common.fabric.IObjectTypeHandler;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanContextProvider;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.util.ColumnNameFilter;

public class XCFabric extends AbstractEntityDomainManager implements XCFabricMBean, XcConstants, MBeanContextProvider {

  private static final long serialVersionUID = 2346171464839488431L;

  /**
   * Fixed MOID with an empty object id and an empty resource id.
   */
  public final static MOID XCFABRIC = new MOID("no.dravivio.im.vines.sdh.XCFabric","",new RID(""));

  public static Logger logger = Logger.getLogger();

  public XCFabric(MBeanInfo info) {
    super(info, true);
  }

  //---------------------------------------------------------------------------
  public void onCreate() {
    // The base class is set up first, and only then are handlers registered. findHandler(int)
    // later looks them up by the integer key given here.
    super.onCreate();
    MBeanContext ctx = getMBeanContext();

    registerHandler(0, new WanXcHandler(ctx, new WanXcLoader(ctx)));
    registerHandler(1, new PpXcHandler(ctx, new PpXcLoader(ctx)));
    registerHandler(3, new DCXcHandler(ctx, new DCXcLoader(ctx)));
    registerHandler(5, new DADXcHandler(ctx, new DADXcLoader(ctx)));
    registerHandler(12, new BCPXcHandler(ctx, new BCPXcLoader(ctx)));
    registerHandler(13, new MPLSPpXcHandler(ctx, new MPLSPpXcLoader(ctx)));
    registerHandler(50, new INTSDH2INTPpXcHandler(ctx, new INTSDH2INTPpXcLoader(ctx)));
    registerHandler(51, new INTETH2INTPpXcHandler(ctx, new INTETH2INTPpXcLoader(ctx)));

    registerHandler(101, new SdhPortInfoHandler(ctx, "no.dravivio.im.vines.xc.PPCrossConnect"));
    registerHandler(100, new WanXPortHandler(ctx));
    registerHandler(103, new SdhPortInfoHandler(ctx, "no.dravivio.im.vines.xc.DCPPCrossConnect"));
    registerHandler(105, new SdhPortInfoHandler(ctx, "no.dravivio.im.vines.xc.DADCrossConnect"));
    registerHandler(112, new BCPPortInfoHandler(ctx, "no.dravivio.im.vines.xc.BCPCrossConnect","no.dravivio.im.vines.xc.BCPCrossConnectLeg"));
    registerHandler(105, new SdhPortInfoHandler(ctx, "no.dravivio.im.vines.xc.DADCrossConnect"));
    registerHandler(113, new MPLSPortInfoHandler(ctx, "no.dravivio.im.vines.xc.MPLSCrossConnect"));

    // TP port handlers
    registerHandler(30000, new TpPortHandler(ctx, true));
    registerHandler(50000, new TpPortHandler(ctx, false));

    registerHandler(60000, new TpBCPPortHandler(ctx));
    registerHandler(80000, new TpMPLSPPPortHandler(ctx));

    // Aggregate handler
    registerHandler(10, new AllXcHandler(ctx));

    // XC and TP meta info
    registerHandler(20000, new MetaDataHandler(ctx));

    // The TP loader is the only loader here that also receives the container id.
    registerHandler(10000, new TpHandler(ctx, new TpLoader(ctx, getContainerId())));
    registerHandler(11, new WanChHandler(ctx));

    registerHandler(70000, new EOSUsageHandler(ctx));

  }


  // Free PP-queries
  // -------------------------------------------------------------
  public MOID getFirstFreeFTP() {
    MOID result = null;

    try {
      MOID nexcf = queryXcFabric();
      result = (MOID) context.getManagementServer().getAttribute(nexcf, "FirstFreeFTP");
    } catch (Exception ex) {
      logger.error("getFirstFreeFTP failed!", ex);
    }
    return result;
  }


  /**
   * The query keeps this MBean's resource id and passes null as the object id. A result is
   * returned only when exactly one MBean matches; zero or several matches give null.
   */
  private MOID queryXcFabric() {
    MOID query = new MOID("no.dravivio.im.vines.sdh.XCFabric", null, moid.getResourceId());
    MOIDList mbeans = getContext().getManagementServer().queryMBeans(query);
    if (mbeans != null && mbeans.size() == 1) return mbeans.get(0);
    return null;
  }

  /**
   * If the lookup or the attribute read throws, the error is logged and the empty list created up
   * front is returned instead of null.
   */
  public MOIDList getAllFreeFTPs() {
    MOIDList result = new MOIDList();
    try {
      MOID nexcf = queryXcFabric();
      result = (MOIDList) resource.getAttribute(nexcf, "AllFreeFTPs");
    } catch (Exception ex) {
      logger.error("getAllFreeFTPs failed!", ex);
    }
    return result;
  }

  public Integer getPreferredBatchSize() {
    return new Integer(63);
  }

  public MBeanContext getMBeanContext() {
	  return context;
  }

  /**
   * Returns null when no handler is registered for the type.
   */
  public MBeanAttributeInfo[] getSelectInfo(int type) {
    MBeanAttributeInfo[] result = null;
    IObjectTypeHandler handler = findHandler(type);
    if (handler != null) {
      result = handler.getSelectInfo();
    }
    return result;
  }

  public MBeanAttributeInfo[] getWhereInfo(int xcType) {
    MBeanAttributeInfo[] result;
    result = new MBeanAttributeInfo[0];
    return result;
  }

  public AxxIterator query(String[] select, AttributeList where) {
    throw new UnsupportedOperationException("Use the new query method");
  }


  /**
   * Walks one attribute list and replaces each non-empty SPDCBKLM that lacks a MOID with one
   * carrying a built MOID, changing the list in place. A "Layer" attribute, given as AxxEnum or
   * Integer, sets the layer up front; any other type fails the cast. Collections of nested
   * AttributeLists are handled by recursion, and each nested list reads its own "Layer".
   */
  private void assignTPMoid(AttributeList attList) throws OperationException, MBeanException {
    int size = attList.size();
    int layer = -1;
    Object layerVal = attList.getValue("Layer");
    if (layerVal != null) {
      if (layerVal instanceof AxxEnum) {
        layer = ((AxxEnum) layerVal).value();
      } else {
        layer = ((Integer) layerVal).intValue();
      }
    }
    for (int i = 0; i < size; i++) {
      Attribute att = attList.get(i);
      Object val = att.getValue();
      if (val instanceof SPDCBKLM) {
        SPDCBKLM tp = (SPDCBKLM)val;
        if (!tp.isEmpty()) {
          if(tp.getMOID() == null) {
            // The layer is derived only while it is still -1, so the layer derived from the first
            // TP is kept for every later TP in the same list.
            if (layer == -1) {
              layer = XcUtil.getLayerFromDCBKLMValue(tp);
            }
            RID rid = getId().getResourceId();
            int slot = tp.getSlot();
            // Slots above 6 and ports above 96 are rejected before any shelf lookup is made.
            if(slot > 6) {
              throw new AttributesOperationException("Slot number " + slot + " is not a valid slot number. Please enter a valid slot number.");
            }
            int port = tp.getPort();
            if(port > 96) {
              throw new AttributesOperationException("Port number " + port + " is not a valid port number. Please enter a valid port number.");
            }
            String tpCls = "";
            String tpClsId = "";
            // Slot 0 is checked first and needs no shelf lookup. After that, the module fitted in
            // the slot picks the class: SDH gives AU/TU, PDH gives VC, WAN/LAN gives a WAN
            // channel, and anything else throws.
            if(slot == 0) {
              tpCls = XcUtil.getVCClassName(layer);
              tpClsId = XcUtil.getVCClassId(layer);
            } else if (ShelfUtil.hasSDHModule(rid, slot)) {
              tpCls = XcUtil.getAUTUClassName(layer);
              tpClsId = XcUtil.getAUTUClassId(layer);
            } else if (ShelfUtil.hasPDHModule(rid, slot)) {
              tpCls = XcUtil.getVCClassName(layer);
              tpClsId = XcUtil.getVCClassId(layer);
            } else if (ShelfUtil.hasWANLANModule(rid, slot)) {
              tpCls = XcUtil.getWANChannelClassName(layer);
              tpClsId = XcUtil.getWANChannelClassId(layer);
            } else {
              throw new RuntimeException("Could not determine module type for slot " + slot);
            }
            // The object id has the form "classId:slot.port.hex". For example, with layer 3, slot
            // 0 and port 1, getVCClassId(3) gives "202", so the id is "202:0.1." followed by the
            // hex of the DCBKLM value.
            StringBuffer oid = new StringBuffer();
            oid.append(tpClsId);
            oid.append(":").append(slot);
            oid.append(".").append(tp.getPort());
            oid.append(".").append(tp.getDcbklm().toHexString());
            MOID tpMoid = new MOID(tpCls, oid.toString(), rid);
            Attribute newTpAttribute = new Attribute(att.getName(), new SPDCBKLM(tpMoid));
            // The attribute keeps its index and name, so callers see the resolved MOID in the same
            // list they passed in.
            attList.set(i, newTpAttribute);
          }
        }
      } else {
        if(val instanceof Collection) {
          Collection attCol = (Collection)val;
          Iterator cIt = attCol.iterator();
          while(cIt.hasNext()){
            Object colAtts = cIt.next();
            if(colAtts instanceof AttributeList) {
              assignTPMoid((AttributeList)colAtts);
            }
          }
        }
      }
    }
  }


  private void assignTPMoid(AttributeList[] parameters) throws OperationException, MBeanException {
    for(int i = 0; i < parameters.length; i++) {
      AttributeList list = parameters[i];
      assignTPMoid(list);
    }
  }

  private void assignTPMoid(MoAttributeList[] moAtts) throws OperationException, MBeanException {
    for(int i = 0; i < moAtts.length; i++) {
      MoAttributeList moList = moAtts[i];
      AttributeList list = moList.getAttributeList();
      assignTPMoid(list);
    }
  }

  /**
   * TP MOIDs must be filled in before the base class handles the parameters.
   */
  public MOID create(int type, AttributeList parameters,IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
    assignTPMoid(new AttributeList[]{parameters});
	return super.create(type,parameters,fb);
  }


  public AttributeList setAttributes(MOID moid, AttributeList atts) throws MBeanException {
    assignTPMoid(new AttributeList[]{atts});
    return super.setAttributes(moid,atts);
  }

  public AxxIterator batchCreate(int type, AttributeList[] parameters,IStatusFeedback fb) throws MBeanException, IllegalArgumentException{
    assignTPMoid(parameters);
    return super.batchCreate(type, parameters, fb);
  }

  /**
   * "Layer" is read by assignTPMoid above and then removed from each entry passed on to the base
   * batchSet.
   */
  public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
    assignTPMoid(moAtts);
    MoAttributeList[] xcSetAtts = new MoAttributeList[moAtts.length];
    for (int i = 0; i < moAtts.length; i++) {
      xcSetAtts[i] = new MoAttributeList(moAtts[i].getMOID(), moAtts[i].getAttributeList());
      xcSetAtts[i].removeAttribute("Layer");
    }
    return super.batchSet(xcSetAtts, fb);
  }

  /**
   * A BasicXC whose XcRole is 4 is routed to the handler registered under key 0. Any other role,
   * and any MBeanException while reading the role, falls back to the base lookup.
   */
  protected IObjectTypeHandler findHandler(MOID m) {
    IObjectTypeHandler hdl = null;
    if (m.getClassname().equals("no.dravivio.im.vines.sdh.BasicXC")) {
      //It's a basic XC.
      try {
        Integer role = (Integer)getMBeanContext().getManagementServer().getAttribute(m,"XcRole");
        if(role.intValue() == 4) {
          hdl = findHandler(0);
        } else {
          hdl = super.findHandler(m);
        }
      } catch (MBeanException e) {
        hdl = super.findHandler(m);
      }
    } else {
      hdl = super.findHandler(m);
    }
    return hdl;
  }

  /**
   * The debug line joins the select names with no separator.
   */
  public AxxIterator query(int type, String[] select, IWhere where) {
    if (logger.isDebugEnabled()) {
      StringBuffer sb = new StringBuffer();
      if (select != null) {
        for (int i = 0; i < select.length; i++) {
          sb.append(select[i]);
        }
      } else {
        sb.append("*");
      }
      logger.debug("Query: Handler=" + type + ",select=" + sb.toString() + ( where == null ? "" : " where="+where.toString() ));
    }
    AxxIterator result = super.query(type, select, where);
    // Only a non-empty select list wraps the result in a column filter. A null or empty select
    // returns the base result unchanged.
    if (select != null && select.length > 0) {
      result = new AxxIteratorWrapper(result, new ColumnNameFilter(select));
    }
    return result;
  }

  // Debug helper: prints and drains the iterator
  protected AxxIterator print(AxxIterator it) {
  	while (it.hasNext()) {
  	  Object[] values = it.next_n(3);
  	  for (int i = 0; i < values.length; i++) {
  		Object val = values[i];
  		if (val instanceof AttributeList) {
  		  AttributeList list = (AttributeList) val;
  		  System.out.println(list.toColumnString() + "\n");
  		} else {
  		  System.out.println(val.toString());
  		}
  	  }
  	}
  	it.close();
  	return EmptyIterator.getInstance();
  }
}
