package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * A record containing an equipment protection group inventory.
 * 
 *
 */
public class EQPInventory implements Serializable {

  private static final long serialVersionUID = -7019202313304157719L;

  /** Always a positive value. */
  private int gropuId;
  
  /** Always a positive value. */
  private int working;
  
  /** Always a positive value. */
  private int originalMode;
  /**
   * Starts equal to originalMode; only setProtectedMode changes it, and isChanged compares the
   * two.
   */
  private int currentMode;

  /**
   * Both modes start from the same value, so a new record never reports a change.
   */
  public EQPInventory( int groupId, int working, int mode ) {
    this.gropuId = groupId;
    this.working = working;
    this.originalMode = mode;
    this.currentMode = mode;
  }
  
  public int getGroupNumber() {
    return gropuId;
  }
  
  public int getWorkingSlot() {
    return working;
  }
  
  public int getCurrentMode() {
    return currentMode;
  }
  
  /** Always returns a positive value. */
  public int getOriginalMode() {
    return originalMode;
  }

  /**
   * True once setProtectedMode has stored a value other than the one given to the constructor.
   */
  public boolean isChanged() {
    return currentMode != originalMode;
  }
  
  /**
   * Sets the current equipment protection mode of the working slot.
   * 
   * @param currentExpectedMode
   */
  public void setProtectedMode(int currentExpectedMode) {
      currentMode = currentExpectedMode;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("EQP:");
    sb.append(gropuId);
    sb.append(" Working=").append(working);
    sb.append(" Mode=").append(currentMode);
    // The original mode is shown in parentheses only when it differs, e.g. "EQP:2 Working=5
    // Mode=3(1)".
    if( isChanged() ) {
      sb.append("(").append(originalMode).append(")");
    }
    return sb.toString();
  }
  
}
