/*
 * Pairs a base slot with the other slot it also occupies and the direction from the base slot to
 * that slot.
 */
package no.dravivio.im.vines.shelf.model;

/**
 * Slot geometry for mode EQP_ST16 and EQP_ST12_C.
 * 
 */
public class MultislotsGeometry {

  private int baseSlot;
  
  private MultiSlot.Direction direction;

  private int otherSlot;

  public MultislotsGeometry(int baseSlot, String direction, int otherSlot) {
    this.baseSlot = baseSlot;
    // The string must match a MultiSlot.Direction name exactly, so "left" throws
    // IllegalArgumentException while "LEFT" works.
    this.direction = MultiSlot.Direction.valueOf(direction);
    this.otherSlot = otherSlot;
  }

  public int getBaseSlotNumber() {
    return baseSlot;
  }

  public int getOccupiedSlotNumber() {
    return otherSlot;
  }

  public MultiSlot.Direction getDirectionToOccupiedSlot() {
    return direction;
  }
}
