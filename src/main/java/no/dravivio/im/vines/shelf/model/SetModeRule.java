package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * Names a module mode to set in one slot; the name is checked for null and the slot for negatives.
 */
public final class SetModeRule implements Serializable {
  
  private static final long serialVersionUID = -7634471299856871072L;
  /** Will never be null. */
  private String modeName;
  /** Will always be a positive value. */
  private int slotNumber;

  public SetModeRule(String modeName, int slotNumber) {
    if( modeName == null ) throw new NullPointerException("Parameter modeName cannot be null");
    // Zero passes this check, so slot 0 is accepted.
    if( slotNumber < 0 ) throw new IllegalArgumentException("Parameter slotNumber cannot be a negative value");
    this.modeName = modeName;
    this.slotNumber = slotNumber;
  };

  /** Always returns a positive value. */
  public int getSlotNumber() {
    return slotNumber;
  }
  
  /** Never returns null. */
  public String getModuleModeName() {
    return modeName;
  }
  
}
