/*
 * Describes one mode a module can run in, built up through add and set calls and read back through
 * read-only list views. The ICP list is the central piece: master and slave lists are recomputed
 * on each call by filtering it by role, and the remote-provision and protection checks scan only
 * the slave ICPs. The multi-slot geometry is optional, and its presence alone marks the mode as
 * multi-slot.
 */
package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public final class ModuleMode implements Serializable {

  private static final long serialVersionUID = 5905900032091088250L;

  /** Never null. */
  private String modeName;	
  
  /** Always a positive value. */
  private int modeValue;
  private String visibleName;
  /**
   * The getters wrap these lists rather than copy them, so a view handed out earlier still shows
   * entries added later, but rejects changes made through it.
   */
  private List<ProvisionPorts> provisionPorts = new ArrayList<ProvisionPorts>(); 
  private List<String> functions = new ArrayList<String>();
  private List<ICP> icps = new ArrayList<ICP>();
  private List<String> upgradableToModes = new ArrayList<String>();
  private boolean hardwareCompatibe = false;
  /**
   * A new mode starts provisionable and marked incompatible with the installed card until the
   * setters change this.
   */
  private boolean provisionable = true;
  private MultiSlot multislot;
  
  public ModuleMode(String modeName, int modeValue) {
    if( modeName == null ) throw new NullPointerException("Parameter modeName cannot be null");
    // Zero passes this check; only negative values throw.
    if( modeValue < 0 ) throw new IllegalArgumentException("Parameter modeValue must be a positive value");
    this.modeName = modeName;
    this.modeValue = modeValue;
  }  
  
  public String getModeName() {
    return modeName;
  }
  
  public int getModeValue() {
    return modeValue;
  }
  
  public void addProvisionPorts(ProvisionPorts ports) {
    provisionPorts.add(ports);
  }
  
  public List<ProvisionPorts> getProvisionPorts() {
    return Collections.unmodifiableList(provisionPorts);
  }
  
  public void addFunction(String functionName) {
    functions.add(functionName);
  }

  public List<String> getFunctions() {
    return Collections.unmodifiableList(functions);
  }

  public void addICP(ICP icp) {
    icps.add(icp);
  }

  public List<ICP> getAllICPs() {
    return Collections.unmodifiableList(icps);
  }
  
  /**
   * Builds a fresh mutable list on each call, in addICP order, so changes the caller makes to it
   * never reach this mode.
   */
  public List<ICP> getMasterICPs() {
    ArrayList<ICP> masters = new ArrayList<ICP>();
    CollectionUtils.select(icps, masterIcpPredicate, masters);
    return masters;
  }

  public List<ICP> getSlaveICPs() {
    ArrayList<ICP> slaves = new ArrayList<ICP>();
    CollectionUtils.select(icps, slaveIcpPredicate, slaves);
    return slaves;
  }
  
  /**
   * Shared stateless predicates; CollectionUtils.select copies each matching element into the
   * output list it is given.
   */
  private final static Predicate masterIcpPredicate = new ICPRolePredicate(ICP.ICPRole.MASTER);
  private final static Predicate slaveIcpPredicate = new ICPRolePredicate(ICP.ICPRole.SLAVE);
  
  private final static class ICPRolePredicate implements Predicate {
    private ICP.ICPRole role;
    public ICPRolePredicate(ICP.ICPRole role) {
      this.role = role;
    }
    public boolean evaluate( Object object ) {
      // The unchecked cast holds because addICP is the only way elements enter icps and it accepts
      // only ICP.
      ICP icp = (ICP) object;
      return icp.getRole() == role;
    }
  }
  
  public void addUpgradableToMode(String name) {
    upgradableToModes.add(name);
  }

  public List<String> getUpgradableToModes() {
    return Collections.unmodifiableList(upgradableToModes);
  }
  
  public void setCompatibleWithInstalledCard( boolean compatible ) {
    this.hardwareCompatibe = compatible;
  }
  
  public boolean isCompatibleWithInstalledCard() {
    return hardwareCompatibe;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(modeName).append("(").append(modeValue).append(")");
    return sb.toString();
  }
  
  public boolean isProvisionable() {
    return provisionable;
  }
  
  public void setProvisionable(boolean provisionable) {
    this.provisionable = provisionable;
  }
  
  /**
   *  e.g. associated EQP_CT3_MODE which is configured as "NONE" / "Best Effort VC12" / "VC12 SNCP" / "VC3 SNCP"
   */
  public boolean provisionsRemoteMode() {
    // Returns true at the first slave ICP with a remote provision mode; a mode with no slave ICPs
    // gives false.
    List<ICP> slaves = getSlaveICPs();
    for( ICP slave : slaves ) {
      if( slave.hasRemoteProvisionMode() ) return true;
    }
    return false;
  }
    
  public boolean supportsProtection() {
    // Same scan as provisionsRemoteMode, but for protection provision modes; no slaves means
    // false.
    List<ICP> slaves = getSlaveICPs();
    for( ICP slave : slaves ) {
      if( slave.hasProtectionProvisionMode() ) return true;
    }
    return false;
  }
  
  public boolean isMultiSlotMode() {
    // Passing null to setMultiSlot turns a multi-slot mode back into a single-slot one.
    return multislot != null;
  }
  
  public void setMultiSlot(MultiSlot multislot) {
    this.multislot = multislot;
  }
  
  public MultiSlot getMultiSlot() {
    return multislot;
  }

  /**
   * Returns user friendly name, e.g. no_MONO.
   * @return the name or modeName if no visible name is defined.
   */
  public String getVisibleName() {
    // With no visible name set, or after setVisibleName(null), modeName is returned, so the result
    // is never null.
    return visibleName != null ? visibleName : modeName;
  }
  
  public void setVisibleName(String visibleName) {
    this.visibleName = visibleName;
  }
  
}
