/*
 * Stands in for an ERP protection group that is being created, so it holds no device data.
 * Attribute reads are answered from a map of defaults that is filled lazily, and a write of
 * attributes becomes the creation of an ERProtectionGroup on the device. getAttributes and
 * setAttributes both use the same default map, which initLocalMap fills once under the object
 * lock. After the create, a background thread queries the path from the ERP folder to the new
 * group so the relation data picks up the new instance.
 */
package no.dravivio.im.vines.bridge;

import java.util.HashMap;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.query.QueryPath;

public class ERPCreate extends DefaultDynamicMBean implements IMC
{ 
  /**
   * Set only by initLocalMap, and checked before each map access so the defaults are built once.
   */
  private boolean oLocalMapInited=false;
  /**
   * Maps each attribute name to its default value; it is read by getLocalAttributes and
   * ensureAttribute and is not changed after it is filled.
   */
  private HashMap<String,Object> oLocalMap=new HashMap<String,Object> ();
  
  public ERPCreate(MBeanInfo oInfo){
    super(oInfo);
  }
  
  /**
   * Gets the given attributes
   *
   * @param astrAttributes the attributes to get
   * @return the attributes retrieved
   */
  @Override
  public AttributeList getAttributes (String[] astrAttributes){
    return getLocalAttributes(astrAttributes);
  }
  
  /**
   * Returns one entry per requested name, in request order; a name with no default gets a null
   * value, and an empty array gives an empty list.
   */
  private AttributeList getLocalAttributes(String[] astrAttributes){
    if (!oLocalMapInited)
      initLocalMap();
    AttributeList oAttList=new AttributeList();
    for (int i=0;i<astrAttributes.length;i++)
      oAttList.add(astrAttributes[i], oLocalMap.get(astrAttributes[i]));
    return oAttList;
  }
  
  private synchronized void initLocalMap() {
    // The flag is checked again inside the synchronized method so two threads that both saw it
    // false do not fill the map twice.
    if (!oLocalMapInited){
      oLocalMap.put("ProtectionEnable", new AxxEnum(2, "ENABLE_STATUS", getContainerId()));
      oLocalMap.put("RingPort0", new AxxMOIDEnum("ERPG_UNUSED_PORTS_LIST", getContainerId()));
      oLocalMap.put("RingPort1", new AxxMOIDEnum("ERPG_UNUSED_PORTS_LIST", getContainerId()));
      oLocalMap.put("RingId", new Integer(1));
      oLocalMap.put("RapsVlan", new AxxMOIDEnum("MGMT_VLAN_MOIDENUM", getContainerId()));
      // The two MEP selections start with MOID.NULL selected, while the other selection lists are
      // built with no chosen value.
      oLocalMap.put("ErpMepRingPort0", new AxxMOIDEnum(MOID.NULL.toString(), "MEP_MOIDENUM", getContainerId()));
      oLocalMap.put("ErpMepRingPort1", new AxxMOIDEnum(MOID.NULL.toString(), "MEP_MOIDENUM", getContainerId()));
      oLocalMap.put("GuardTime", new AxxEnum(500, "GUARD_TIME_ENUM", getContainerId()));
      oLocalMap.put("RingControlMode", new AxxEnum(1, "ERP_CONTROLLER_MODE", getContainerId()));
      oLocalMap.put("Description", new String("*description*"));
      oLocalMap.put("EnMulticastServiceFlood", new AxxEnum(2, "ENABLE_STATUS", getContainerId()));
      oLocalMap.put("RapsSegregationProfile", new AxxEnum(1, "RAPS_FILTER_PROFILE", getContainerId()));
      oLocalMap.put("SubringRapsChanCntl", new AxxEnum(1, "SUB_RING_TYPE", getContainerId()));
    }
    oLocalMapInited=true;
  }
  
   /**
   * Creates an ERP from the given attributes, using defaults for the missing ones.
   *
   * @param oAttributes the attributes to set
   * @return always null
   * @throws OperationException if errors occurs in the operation (not supported by the MBean)
   * @throws MBeanException if the operation is defined, but not exposed.
   */
  @Override
  public AttributeList setAttributes (AttributeList oAttributes) throws OperationException, MBeanException{
    
    
    // Each of these names is copied into the create list, taking the caller's attribute when
    // present and the default otherwise, so the create request carries the full set.
    AttributeList oCreateAtts=new AttributeList();
    ensureAttribute("ProtectionEnable", oAttributes, oCreateAtts);
    ensureAttribute("GuardTime", oAttributes, oCreateAtts);
    ensureAttribute("RingId", oAttributes, oCreateAtts);
    ensureAttribute("RapsVlan", oAttributes, oCreateAtts);
    ensureAttribute("ErpMepRingPort0", oAttributes, oCreateAtts);
    ensureAttribute("ErpMepRingPort1", oAttributes, oCreateAtts);
    ensureAttribute("Description", oAttributes, oCreateAtts);
    ensureAttribute("RingPort0", oAttributes, oCreateAtts);
    ensureAttribute("RingPort1", oAttributes, oCreateAtts);
    ensureAttribute("RingControlMode", oAttributes, oCreateAtts);
    ensureAttribute("EnMulticastServiceFlood", oAttributes, oCreateAtts);
    ensureAttribute("RapsSegregationProfile", oAttributes, oCreateAtts);
    ensureAttribute("SubringRapsChanCntl", oAttributes, oCreateAtts);
    
    //handle the MOIDENUM attributes
    MOID oRingPort0Moid = null;
    // Each selection attribute is replaced by the MOID its label holds; if the label is not a
    // MOID, the attribute is added back with a null value rather than dropped.
    Attribute oRingPort0Att = oCreateAtts.removeAttribute("RingPort0");
    if (oRingPort0Att != null){
      Object selectedRingPort0 = ((AxxMOIDEnum)oRingPort0Att.getValue()).getLabel();
      if (selectedRingPort0 instanceof MOID) oRingPort0Moid = (MOID) selectedRingPort0;
      oCreateAtts.add("RingPort0",oRingPort0Moid);
    }
    
    MOID oRingPort1Moid = null;
    Attribute oRingPort1Att = oCreateAtts.removeAttribute("RingPort1");
    if (oRingPort1Att != null){
      Object selectedRingPort1 = ((AxxMOIDEnum)oRingPort1Att.getValue()).getLabel();
      if (selectedRingPort1 instanceof MOID) oRingPort1Moid = (MOID) selectedRingPort1;
      oCreateAtts.add("RingPort1",oRingPort1Moid);
    }
    
    MOID oRapsVlanMoid = null;
    Attribute oRapsVlanAtt = oCreateAtts.removeAttribute("RapsVlan");
    if (oRapsVlanAtt != null){
      Object selectedRapsVlan = ((AxxMOIDEnum)oRapsVlanAtt.getValue()).getLabel();
      if (selectedRapsVlan instanceof MOID) oRapsVlanMoid = (MOID) selectedRapsVlan;
      oCreateAtts.add("RapsVlan",oRapsVlanMoid);
    }
    
    MOID oErpMepRingPort0Moid = null;
    Attribute oErpMepRingPort0Att = oCreateAtts.removeAttribute("ErpMepRingPort0");
    if (oErpMepRingPort0Att != null){
      Object selectedErpMepRingPort0 = ((AxxMOIDEnum)oErpMepRingPort0Att.getValue()).getLabel();
      if (selectedErpMepRingPort0 instanceof MOID) oErpMepRingPort0Moid = (MOID) selectedErpMepRingPort0;
      oCreateAtts.add("ErpMepRingPort0",oErpMepRingPort0Moid);
    }
    
    MOID oErpMepRingPort1Moid = null;
    Attribute oErpMepRingPort1Att = oCreateAtts.removeAttribute("ErpMepRingPort1");
    if (oErpMepRingPort1Att != null){
      Object selectedErpMepRingPort1 = ((AxxMOIDEnum)oErpMepRingPort1Att.getValue()).getLabel();
      if (selectedErpMepRingPort1 instanceof MOID) oErpMepRingPort1Moid = (MOID) selectedErpMepRingPort1;
      oCreateAtts.add("ErpMepRingPort1",oErpMepRingPort1Moid);
    }
    
    //create the ERP
    MOID oERPMOID=((XmlRpcResource)resource).create("no.dravivio.im.vines.ethernet.ERProtectionGroup", null, oCreateAtts);
    
    //call managed resource to update the relation DB in a background thread
    MOID oBridgeMoid=new MOID("no.dravivio.im.vines.bridge.ERPFolder","ERPFolder",moid.getResourceId());
    // The path runs from the ERPFolder instance of this resource to the new group; running the
    // query on another thread lets setAttributes return without waiting for it.
    QueryPath queryPath=new QueryPath(oBridgeMoid, oERPMOID);
    RelationDBUpdater oTreeUpdater=new RelationDBUpdater(queryPath, context.getResource());
    Thread updateThread=new Thread(oTreeUpdater);
    updateThread.start();
    // Returns null whatever was created, so the new group's MOID is not given back to the caller.
    return null;
  }
  
  /**
   * A caller attribute that is present with a null value is kept as it is; only a missing
   * attribute is replaced by the default.
   */
  private void ensureAttribute (String attrName,AttributeList oAttributes,AttributeList oCreateAtts){
    if (!oLocalMapInited)
      initLocalMap();
    Attribute oAttr=oAttributes.getAttribute(attrName);
    if (oAttr==null)
      oAttr=new Attribute(attrName,oLocalMap.get(attrName));
    oCreateAtts.add(oAttr);
  }
  /**
   * Runs one query of the given path on the managed resource; any exception is caught and
   * discarded, so failures do not reach the caller.
   */
  private static class RelationDBUpdater implements Runnable{
    QueryPath oQueryPath;
    ManagedResource oManagedResource;
    public RelationDBUpdater(QueryPath queryPath,ManagedResource managedResource){
        oQueryPath=queryPath;
        oManagedResource=managedResource;
    }
    public void run ()
    {
        try{
        oManagedResource.queryMBeans(oQueryPath); 
        }catch(Exception e)
        {
        }
    }
  }
}
