/*
 * Managed bean for a protection group. initLocalMap fills, once, a map of default values for the
 * group's attributes: enums built from this container, null MOIDs for ring ports, the RAPS VLAN
 * and MEPs, and numeric and text defaults. The Command attribute has a getter that returns a fresh
 * enum on every call. Its setter forwards any value other than 1 to the resource as an
 * "erpCommand" invocation. checkCommitted scans every group instance on the resource and reports
 * whether one matches this instance's index, either directly or through its ProtectionEnable MOID.
 */
package no.dravivio.im.vines.ethernet;

import java.util.HashMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;

public class ERProtectionGroup extends DefaultDynamicMBean implements IMC {
  private static final long serialVersionUID = 1L;

  /**
   * One logger is shared by all instances.
   */
  private static Logger log = Logger.getLogger();

  private static final String ATTR_ENABLED = "ProtectionEnabled";
  private static final String ATTR_ACTIVE_CMD = "ActiveCommand";
  private static final String ATTR_COMMAND = "Command";
  
  private static final String ATTR_GUARD_TIME = "GuardTime";
  private static final String ATTR_HOLD_OFF_TIME = "HoldOffTime";
  private static final String ATTR_DESCRIPTION = "Description";
  private static final String ATTR_RING_ID = "RingId";
  private static final String ATTR_RING_CONTROL_MODE = "RingControlMode";
  private static final String ATTR_EN_MULTICAST_SERVICE_FLOOD = "EnMulticastServiceFlood";
  
  private static final String ATTR_RING_PORT_0 = "RingPort0";
  private static final String ATTR_RING_PORT_1 = "RingPort1";
  private static final String ATTR_RAPS_VLAN = "RapsVlan";
  private static final String ATTR_ERP_MEP_RING_PORT_0 = "ErpMepRingPort0";
  private static final String ATTR_ERP_MEP_RING_PORT_1 = "ErpMepRingPort1";

  private static final String ENUM_NA = "NAEnum";

  private boolean committed = false;
  /**
   * Guards initLocalMap so the defaults are put only once per instance.
   */
  private boolean localMapInited = false;
  /**
   * Raw map from attribute name to its default value.
   */
  private HashMap localMap = new HashMap();

  public ERProtectionGroup(MBeanInfo info) {
    super(info);
  }  

  /**
   * Synchronized so concurrent first calls fill the map once. The flag is set only after every
   * put. Defaults include a guard time of 500, a hold-off time of 0 and a ring id of 1.
   */
  private synchronized void initLocalMap() {
    if(!localMapInited) {
      localMap.put(ATTR_ENABLED, new AxxEnum("ENABLE_STATUS",getContainerId()));
      localMap.put(ATTR_ACTIVE_CMD, new AxxEnum("ERP_COMMAND",getContainerId()));
      localMap.put(ATTR_COMMAND, new AxxEnum(ENUM_NA,getContainerId()));
      localMap.put(ATTR_RING_PORT_0, MOID.NULL);
      localMap.put(ATTR_RING_PORT_1, MOID.NULL);
      localMap.put(ATTR_RAPS_VLAN, MOID.NULL);
      localMap.put(ATTR_ERP_MEP_RING_PORT_0, MOID.NULL);
      localMap.put(ATTR_ERP_MEP_RING_PORT_1, MOID.NULL);
      
      localMap.put(ATTR_GUARD_TIME, new Long(500L));
      localMap.put(ATTR_HOLD_OFF_TIME, new Long(0L));
      localMap.put(ATTR_DESCRIPTION, new String("*description*"));
      localMap.put(ATTR_RING_ID, new Long(1L));
      localMap.put(ATTR_RING_CONTROL_MODE, new AxxEnum("ERP_CONTROLLER_MODE",getContainerId()));
      localMap.put(ATTR_EN_MULTICAST_SERVICE_FLOOD, new AxxEnum("ENABLE_STATUS",getContainerId())); 
      localMapInited = true;
    }
  }

  /**
   * Returns a new enum each time, so it never reflects the last value passed to setCommand.
   */
  public AxxEnum getCommand() {
    return new AxxEnum("ERP_COMMAND",getContainerId());
  }  

  /**
   * A value of 1 sends nothing. Any other value, for example 3, is sent as INVOKE_ID 3. The cast
   * below requires the resource to be an XmlRpcResource.
   */
  public void setCommand(AxxEnum val) {
    // value 1 means no command
    if(val.value()!=1){
    	AttributeList params = new AttributeList();
        params.add("INVOKE_ID", new Integer(val.value()));

        ((XmlRpcResource)resource).invoke(moid, "erpCommand", params);
    }
  }

  
  /**
   * Returns true when some group instance has this instance's index part, or when its
   * ProtectionEnable MOID has that index part. Only ProtectionEnable is fetched for each row.
   */
  private boolean checkCommitted(){
	  String thisIdx = MOIDUtil.getIndexPart(moid);
	  MOID retval = null;

	  String[] attNames = new String[1];
	  attNames[0] = "ProtectionEnable";
	  	
	  AxxIterator iter = resource.getIterator("no.dravivio.im.vines.ethernet.ERProtectionGroup", null, null, attNames );

	  // Both loops stop as soon as a match is found, so the rest of the instances are not read.
	  while (iter.hasNext()&&(retval==null)) {
		  Object[] next_n = iter.next_n(50);
		  for (int i=0;((i<next_n.length)&&(retval==null));i++) {

			  MoAttributeList next = (MoAttributeList)next_n[i];
			  MOID next_erp = next.getMOID();
			  String idx = MOIDUtil.getIndexPart(next_erp);
			  if (thisIdx.equals(idx)) {
				  // this instance is committed
				  retval = next_erp;
			  }
			  if(retval==null){
				  //check also if one box is committed
				  MOID checkEnabled = (MOID)next.getAttribute("ProtectionEnable").getValue();
				  // The ProtectionEnable value is read as a MOID and compared by its index part
				  // only.
				  String enabledIdx = MOIDUtil.getIndexPart(checkEnabled);
				  if (thisIdx.equals(enabledIdx)) {
					  // this instance is committed
					  retval = next_erp;
				  }
			  }

		  }
	  }
	  // Closed after the loop whether or not the scan stopped early.
	  iter.close();
	  return (retval!=null);
  }
}
