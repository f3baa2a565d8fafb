package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A record holding information about a connection between two Interface
 * Card Provisions (i.e. ICP cards). ICPLink objects are configured with a
 * "master" and a "slave" end by calling the activate() method.
 * 
 *
 */
public final class ICPLink implements Serializable {
  
  private static final long serialVersionUID = 3435005468139788100L;
  /** Will never be null. */
  private String type;		
  
  /** Always a positive value. */
  private int aSlot;
  /**
   * May be null; two null positions count as equal in the A/Z check.
   */
  private String aPosition;
  
  /** Always a positive value. */
  private int zSlot;
  private String zPosition;
  
  private boolean activated = false;
  private boolean consumed = false;
  private boolean reserved = false;
  
  /** Always a positive value unless the ICPLink object is not activated (negative value). */
  private int slaveEnd = -1;
  
  /** "NONE" represents either an undefined connector postion or no connector position. */
  private final static String NONE_KEY = "NONE";

  /**
   * Only the literal "NONE" is rejected for positions; null is allowed.
   */
  public ICPLink(String type, int aSlot, String aPosition, int zSlot, String zPosition) {
    if( type == null ) throw new NullPointerException("Parameter type cannot be null");
    if( aSlot < 0 ) throw new IllegalArgumentException("Parameter aSlot cannot be a negative value");
    if( NONE_KEY.equals(aPosition) ) throw new IllegalArgumentException("Parameter aPosition cannot be \"NONE\"");
    if( zSlot < 0 ) throw new IllegalArgumentException("Parameter zSlot cannot be a negative value");
    if( NONE_KEY.equals(zPosition) ) throw new IllegalArgumentException("Parameter zPosition cannot be \"NONE\"");
    // A link may join two positions on the same slot, but never the same point to itself.
    if( aSlot == zSlot && Objects.equals(aPosition, zPosition) ) throw new IllegalArgumentException("A and Z points cannot be equal");
    this.type = type;
    this.aSlot = aSlot;
    this.aPosition = aPosition;
    this.zSlot = zSlot;
    this.zPosition = zPosition;
  }
  
  /**
   * Routes a request to set the ICPLink object as "master" (if going from non-activated
   * to activated state). If the ICPLink object is reserved it will be consumed.
   * 
   * @param masterSlot The slot number that the caller is expecting to get the link as master (always a positive value).
   */
  public void activate(int masterSlot) {
    // Only an inactive link can be activated; repeated calls are ignored.
    if( ! activated ) {
      if( aSlot == masterSlot ) {
        slaveEnd = zSlot;
        activated = true;
      }
      else if( zSlot == masterSlot ) {
        slaveEnd = aSlot;
        activated = true;
      }
      // A reserved link becomes consumed even when masterSlot matched neither end and the link
      // stays inactive.
      if( reserved ) {
        reserved = false;
        consumed = true;
      }
    }
  }  

  /**
   * Routes a request to set the ICPLink object as non-activated.
   */
  public void deactivate() {
    // A consumed link must be released before it can be deactivated.
    if( consumed ) throw new ICPLinkInUseException("ICPLink cannot be deactivated since it is in use");
    slaveEnd = -1;
    activated = false;
  }  
    
  /** Will never return null. */
  public String getType() {
    return type;
  }

  /** Will always return a positive value. */
  public int getSlotA() {
    return aSlot;
  }

  public String getPositionA() {
    return aPosition;
  }

  /** Will always return a positive value. */
  public int getSlotZ() {
    return zSlot;
  }
  
  public String getPositionZ() {
    return zPosition;
  }
  
  /**
   * True only for an activated link whose slave end is the given slot.
   */
  public boolean isConsumable( int slaveSlotNr ) {
    return activated && slaveEnd == slaveSlotNr;
  }
  
  public boolean hasRequiredConnectors( ICP icp, int slotNumber ) {
    // Any slot other than aSlot selects the Z position, including slots not on this link.
    String connector = aSlot == slotNumber ? aPosition : zPosition;
    return icp.getConnectorPositions().contains(connector);
  }
  
  /**
   * If encountering this link when evaluation a candidate for a provisioned mode,
   * this method can be used for a short-cut test when seeking opposite link point. 
   */
  boolean includesSlot( int slotNumber ) {
    return aSlot == slotNumber || zSlot == slotNumber;
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ICPLink[").append(type);
    sb.append("(").append(aSlot).append(",").append(aPosition).append(")");
    sb.append("<->");
    sb.append("(").append(zSlot).append(",").append(zPosition).append(")");
    if( ! activated ) {
      sb.append(",not activated");
      if( reserved ) sb.append(",r");
    }
    else {
      sb.append(",activated,slave=").append(slaveEnd);
      if( consumed ) sb.append(",c");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Only an activated link can be consumed; otherwise ICPLinkNotActivatedException is thrown.
   */
  public void consume() {
    if( ! activated ) throw new ICPLinkNotActivatedException("ICPLink cannot be consumed since it is not activated");
    consumed = true;
  }

  /**
   * Clears both flags but leaves activation and the slave end unchanged.
   */
  public void release() {
    this.consumed = false;
    this.reserved = false;
  }

  public boolean isActivated() {
    return activated;
  }

  public boolean isConsumed() {
    return consumed;
  }

  public String getMasterConnector() {
    // When both ends share a slot, slaveEnd equals aSlot and the Z position is always returned.
    if( activated ) {
      // if portZ is not slave, then portZ must be master
      return slaveEnd == aSlot ? zPosition  : aPosition;
    }
    return NONE_KEY;
  }
  
  /** May return -1 to represent an non-activated ICPLink. */
  public int getMasterSlot() {
    if( activated ) {
      return slaveEnd == aSlot ? zSlot : aSlot;
    }
    return -1;
  }
  
  public boolean isReserved() {
    return reserved;
  }
  
  /**
   * Reservation is ignored on an activated link.
   */
  public void reserve() {
    if( ! isActivated() ) reserved = true;
  }
  
  /** May return -1 to represent an non-activated ICPLink. */
  public int getSlaveSlot() {
    return slaveEnd;
  }
  
  /**
   * Only an inactive link touching the given slot can be reserved.
   */
  public boolean isReservable( int slotNumber ) {
    if( ! activated ) {
      return aSlot == slotNumber || zSlot == slotNumber;
    }
    return false;
  }
  
}
