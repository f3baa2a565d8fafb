/*
 * Immutable serializable pairing of a module mode name with a slot number, both checked once in
 * the constructor and only read afterwards.
 */
package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

public final class DenyModeRule implements Serializable {
  
  private static final long serialVersionUID = -7899341081449875151L;
  /** Will never be null. */
  private String modeName;
  /** Valid slot numbers are positive integers. */
  private int slotNumber;

  public DenyModeRule(String modeName, int slotNumber) {
    if( modeName == null ) throw new NullPointerException("Parameter modeName cannot be null");
    // Zero passes this check, so slot 0 is accepted; only negative numbers throw.
    if( slotNumber < 0 ) throw new IllegalArgumentException("Parameter slotNumber cannot be a negative value");
    this.modeName = modeName;
    this.slotNumber = slotNumber;
  };

  public int getSlotNumber() {
    return slotNumber;
  }
  
  public String getModuleModeName() {
    return modeName;
  }
  
}
