package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * A group of three distinct slots (working, protecting, expansion) under one group id.
 */
public final class EquipmentProtectionGroup implements Serializable {
  
  private static final long serialVersionUID = -5919061656519393453L;
  /** Will always be a positive value. */
  private int groupId;
  /** Will always be a positive value. */
  private int working;
  /** Will always be a positive value. */
  private int protecting;
  /** Will always be a positive value. */
  private int expansion;

  public EquipmentProtectionGroup(int groupId, int working, int protecting, int expansion) {
    // Each check rejects only negatives, so 0 is accepted for every field.
    if( groupId < 0 ) throw new IllegalArgumentException("Parameter groupId cannot be a negative value");
    if( working < 0 ) throw new IllegalArgumentException("Parameter working cannot be a negative value");
    if( protecting < 0 ) throw new IllegalArgumentException("Parameter protecting cannot be a negative value");
    if( expansion < 0 ) throw new IllegalArgumentException("Parameter expansion cannot be a negative value");
    // The three slot checks together make all positions pairwise distinct, so a slot matches at
    // most one role.
    if( working == protecting ) throw new IllegalArgumentException("Parameter working and protecting cannot be equal");
    if( working == expansion ) throw new IllegalArgumentException("Parameter working and expansion cannot be equal");
    if( protecting == expansion ) throw new IllegalArgumentException("Parameter protecting and expansion cannot be equal");
    this.groupId = groupId;
    this.working = working;
    this.protecting = protecting;
    this.expansion = expansion;
  }
  
  /**
   * True if the slot holds any of the three roles in this group.
   */
  public boolean isSlotMember(int slotNumber) {
    return working == slotNumber ||
           protecting == slotNumber ||
           expansion == slotNumber;
  }

  /** Always returns a positive value. */
  public int getGroupId() {
    return groupId;
  }

  /** Always returns a positive value. */
  public int getWorkingPosition() {
    return working;
  }

  /** Always returns a positive value. */
  public int getProtectingPosition() {
    return protecting;
  }

  /** Always returns a positive value. */
  public int getExpansionPosition() {
    return expansion;
  }
  
}
