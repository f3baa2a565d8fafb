/*
 * Names a module type with a numeric value and keeps, in the order they are added, the ModuleMode
 * entries it supports, exposed as a read-only view. An optional display name falls back to the
 * internal name.
 */
package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModuleType implements Serializable {
  
  private static final long serialVersionUID = 1260753698426803557L;
  /** Never null. */
  private String moduleName;
  /** Always a positive value. */
  private int moduleValue;
  private String visibleName = null;
  private List<ModuleMode> supportedModes = new ArrayList<ModuleMode>();

  public ModuleType(String moduleName, int moduleValue) {
    if( moduleName == null ) throw new NullPointerException("Parameter moduleName cannot be null");
    // Zero passes this check; only negative values throw.
    if( moduleValue < 0 ) throw new IllegalArgumentException("Parameter moduleValue must be a positive value");
    this.moduleName = moduleName;
    this.moduleValue = moduleValue;
  }

  /** Never returns null. */
  public String getModuleName() {
    return moduleName;
  }

  /** Always returns a positive value. */
  public int getModuleValue() {
    return moduleValue;
  }
  
  public List<ModuleMode> getModuleModes() {
    // The view follows later addModuleMode calls but throws on any attempt to change it; duplicate
    // modes are kept.
    return Collections.unmodifiableList(supportedModes);
  }
  
  public void addModuleMode(ModuleMode mode) {
    supportedModes.add(mode);
  }

  /**
   * Returns user friendly name, e.g. EQP_CT3
   * @return the name
   */
  public String getVisibleName() {
    // The visible name is null by default, so this returns moduleName until one is set and never
    // returns null.
    return visibleName != null ? visibleName : moduleName;
  }
  
  public void setVisibleName(String visibleName) {
    this.visibleName = visibleName;
  }
  
}
