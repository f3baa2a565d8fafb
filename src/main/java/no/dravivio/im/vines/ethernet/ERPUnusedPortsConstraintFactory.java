/*
 * Builds the list of ports a user can pick for a constraint. It queries LAN ports, WAN ports and
 * link aggregations through one shared filter and walks them as a single chained iterator. It
 * reads SwitchMode from one fixed Switch instance to choose between two per-port checks. In mode 1
 * a port passes when its switch port's PbPortType is 1. In any other mode a port is dropped if its
 * index is "1.9", if its QinQ port has QInQEnable 1, or if its index matches a UNI instance. Each
 * port that passes is added under its MOID index part.
 */
package no.dravivio.im.vines.ethernet;

import java.util.HashSet;
import java.util.Set;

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

public class ERPUnusedPortsConstraintFactory extends ResourceConstraintFactory {
  /**
   * Attribute names for the port filter and for the per-port lookups done by the private checks
   * below.
   */
  private static final String ATT_ETHERNET_PORT_CS = "CapabilitySet";
  private static final String ATT_ETHERNET_PORT_LAG = "Lag";
  private static final String ATT_ETHERNET_PORT_FLAGS = "PortStatusFlags";

  private static final String ATT_SWITCH_PORT = "SwitchPort";
  private static final String ATT_SWITCH_PORT_PB_PORT_TYPE = "PbPortType";
  
  private static final String BRIDGE_MODE = "SwitchMode";
  
  /**
   * Port index that isInternalUsePort matches; isQPort rejects any port with this index.
   */
  private static final String PORT_1_9 = "1.9";
  
  private static final String ATT_QINQ_PORT = "QinQPort";
  private static final String ATT_QINQ_ENABLE = "QInQEnable";
  

  /**
   * The result always begins with a "0.0" placeholder entry, so a search that finds no ports still
   * returns one selectable value.
   */
  public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
    boolean isPB = false;
    AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(getConstraintId());
    items.addValue("0.0", "<select source>", "<select source>");
	ManagedResourceWhere ethernet_port_where = new ManagedResourceWhere();
    // Filter applied to each of the three classes: CapabilitySet equals 4, PortStatusFlags is not
    // 2, and no Lag MOID is set.
    AVLFExpression mode_exp = new AVLFExpression(1);
    mode_exp.addEquals(ATT_ETHERNET_PORT_CS, new AxxBitInteger(4L));
    mode_exp.addNotEquals(ATT_ETHERNET_PORT_FLAGS, new AxxBitInteger(2L));
    mode_exp.addMOIDIsNull(ATT_ETHERNET_PORT_LAG);
    ethernet_port_where.addAVLFExpression(mode_exp);    
    // Only CapabilitySet is requested; the loop below uses nothing from each row except its MOID.
    AxxIterator lanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS});
    AxxIterator wanx_iter = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS});
    AxxIterator lag_iter = resource.getIterator("no.dravivio.im.vines.bridge.LinkAggregation", null, ethernet_port_where, new String[]{ATT_ETHERNET_PORT_CS});

    // chain all iterators together
    ChainedAxxIterator iter = new ChainedAxxIterator();
    // Items are added in chain order: all LAN ports, then WAN ports, then link aggregations.
    iter.add(lanx_iter);
    iter.add(wanx_iter);
    iter.add(lag_iter);
    
    // Holds UNI index parts. It stays empty in mode 1, so the check before adding lets every port
    // through that validatePort accepted.
    Set<String> uniIdSet = new HashSet<String>();
    
    // The switch is addressed by the fixed index "176" on the same resource id as the ports.
    MOID switchMoid = new MOID("no.dravivio.im.vines.bridge.Switch", "176", resource.getRID());
	// The comparison below unboxes this value, so the attribute must be present.
	Integer bridgeMode = (Integer)resource.getAttribute(switchMoid, BRIDGE_MODE);
	if(bridgeMode==1){
		isPB=true;
	}
	else{
		//create uni set
		AxxIterator uni_iter = resource.getIterator("no.dravivio.im.vines.es.UNI", null, null, new String[]{});
		ChainedAxxIterator unis = new ChainedAxxIterator();
		unis.add(uni_iter);
		while(unis.hasNext()){
			// Rows come in batches of up to 25; the inner loop uses the actual array length.
			Object[] uni_next = unis.next_n(25);
			for(int j=0;j<uni_next.length;j++){
				MoAttributeList next = (MoAttributeList)uni_next[j];
				// A port whose index part equals any collected UNI index is excluded in non-mode-1
				// operation.
				String uniId = MOIDUtil.getIndexPart(next.getMOID());
				uniIdSet.add(uniId); 
			}
		}
	}
    
    while(iter.hasNext()){
    	Object[] next_n = iter.next_n(25);
    	for(int i=0;i<next_n.length;i++){
    		MoAttributeList next = (MoAttributeList) next_n[i];
    		MOID next_moid = next.getMOID();
    		
    		// validatePort reads further attributes from the resource for each port, so each
    		// candidate costs extra lookups.
    		if(validatePort(isPB, resource, next_moid)){
    			String next_idx = MOIDUtil.getIndexPart(next_moid);
    			//if pnp, let all pass.if qtb then only let load sharing(non-uni) pass
    			if(isPB || !uniIdSet.contains(next_idx)){
	    			// The key is the index part, the value is the MOID, and the description is
	    			// empty.
	    			items.addValue(next_idx, next_moid, "");
    			}
    		}
    	}
    }
    return items;
  }
  
  /**
   * Picks the check from the switch mode read in createConstraint: isPNP for mode 1, isQPort
   * otherwise.
   */
  private boolean validatePort(boolean isPB, ManagedResource ms, MOID portMoid){
	  if(isPB){
		  return isPNP(ms, portMoid);
	  }
	  else{ //qtb
		  return isQPort(ms, portMoid);
	  }
  }
  
  /**
   * Follows the port's SwitchPort MOID and reads that port's PbPortType; only the value 1 yields
   * true.
   */
  private boolean isPNP(ManagedResource ms, MOID portMoid){
	  boolean result = false;
	  MOID switchPort = (MOID)ms.getAttribute(portMoid, ATT_SWITCH_PORT);
	  Integer pbPortType = (Integer)ms.getAttribute(switchPort, ATT_SWITCH_PORT_PB_PORT_TYPE);
	  if(1==pbPortType){
		  result = true;
	  }
	  return result;
  }
  
  /**
   * Runs the local index test first and returns before the QinQ lookups, which need three resource
   * reads.
   */
  private boolean isQPort(ManagedResource ms, MOID portMoid){
	  //1.9 is considered to be default for Qtb, 1.9 is for internal usage only, can not be added by user
	  if(isInternalUsePort(portMoid)){
		  return false;
	  }
	  //qinq is considered to be spb port
	  if(isQinQPort(ms, portMoid)){
		  return false;
	  }
	  
	  return true;
  }
  
  /**
   * Compares the MOID index part with "1.9", ignoring case.
   */
  private boolean isInternalUsePort(MOID portMoid){
	  String portId = MOIDUtil.getIndexPart(portMoid);
	  return portId.equalsIgnoreCase(PORT_1_9);
  }
  
  /**
   * Follows three hops: the port's SwitchPort MOID, that port's QinQPort MOID, and then QInQEnable
   * on it. Only the value 1 counts as enabled.
   */
  private boolean isQinQPort(ManagedResource ms, MOID portMoid){
	  boolean result = false;
	  MOID switchPort = (MOID)ms.getAttribute(portMoid, ATT_SWITCH_PORT);
	  MOID qinQPort = (MOID)ms.getAttribute(switchPort, ATT_QINQ_PORT);
	  Integer qInQEnable = (Integer)ms.getAttribute(qinQPort, ATT_QINQ_ENABLE);
	  if(1==qInQEnable){
		  result = true;
	  }
	  return result;
  }
}
