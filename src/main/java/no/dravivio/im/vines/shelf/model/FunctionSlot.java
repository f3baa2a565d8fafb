package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * An immutable class used for storing information about which slots for the
 * installed ICP cards that can be used according to different functionality type
 * (ct3 / best effort in this case).  
 * 
 *
 */
public final class FunctionSlot implements Serializable {
  
  private static final long serialVersionUID = -1342702690782413124L;
  /** Will always be a positive value. */
  private int slotNumber;
  /** Will never be null. */
  private String functionType;

  public FunctionSlot(int slotNumber, String functionType) {
    if( slotNumber < 0 ) throw new IllegalArgumentException("Parameter slotNumber must be a positive value");
    if( functionType == null ) throw new NullPointerException("Parameter functionType cannot be null");
    this.slotNumber = slotNumber;
    this.functionType = functionType;
  }

  /** Always returns a positive value. */
  public int getSlotNumber() {
    return slotNumber;
  }

  /** Never returns null. */
  public String getFunctionType() {
    return functionType;
  }
  
}
