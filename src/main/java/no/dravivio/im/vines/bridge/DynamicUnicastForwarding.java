package no.dravivio.im.vines.bridge;

import no.dravivio.common.AxxIterator;
import no.dravivio.im.common.MacAddress;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.query.avlf.AVLFExpression;

/**
 * Bridge-related implementation of a dynamic instance.
 */

public class DynamicUnicastForwarding extends DefaultDynamicMBean{

  private static String ATTR_SLOTNR = "EgressSlot";  
  private static String ATTR_PORTNR = "EgressPort";  
  private MOID switchPortMoid = null;

  /**
   * Default constructor creating an dynamic implementation of the specified MBeanInfo.
   * @param info undecorated MBeanInfo
   */
  public DynamicUnicastForwarding(MBeanInfo info) {
    super(info);
  }

  /**
   * Lookup the resource of the SwitchPort.
   * @return the MOID of the SwitchPort.
   */

  public MOID getSwitchPort(){
    // Resolved afresh on every call from the EgressSlot and EgressPort attributes; the field only
    // caches the last result.
    switchPortMoid=BridgeUtil.resolveSwitchPort(resource, moid, ATTR_SLOTNR, ATTR_PORTNR);
    return switchPortMoid;
  }

  /**
   * Iterates the static unicast forwarding entries with the index of this instance
   * whose MAC address is at or above the start point ('x' is read as '0').
   */
  public AxxIterator retriveMACs(String startPoint){
    
    ManagedResourceWhere where = new ManagedResourceWhere();
    where.setIndexFilter(MOIDUtil.getIndexPart(moid));
    
    // Wildcard digits become 0, so "00:1x:..." starts the scan at "00:10:...".
    String macString = startPoint.replace('x', '0');
    
    MacAddress macAddress = new MacAddress( macString );
    
    AVLFExpression exp = new AVLFExpression(1);
    
    exp.addGreaterThanOrEqual("MacAddress", macAddress);
    
    where.addAVLFExpression(exp);
    
    String tablename = "no.dravivio.im.vines.bridge.StaticUnicastForwarding";
    
    // Only entries whose index matches this instance's index and whose MAC is at or above the
    // start are returned.
    return resource.getIterator(tablename, null, where, null);
  }
}
