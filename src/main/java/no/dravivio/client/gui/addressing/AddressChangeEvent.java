package no.dravivio.client.gui.addressing;

import java.util.EventObject;

/** An event describing the change of an address. */
public class AddressChangeEvent extends EventObject {
  
  /** The old address. */
  private Address oldAddress;
  /** The new address. */
  private Address newAddress;

  /**
   * Creates an AddressChangeEvent without a source.
   * @param oldA
   * @param newA
   */
  public AddressChangeEvent(Address oldA, Address newA) {
  
    super(null);
    oldAddress = oldA;
    newAddress = newA;
  
  }

  /**
   * The source is usually the AddressManager that fires the event.
   */
  public AddressChangeEvent(Object source, Address oldAddress, Address newAddress) {
  
    super(source);
    this.oldAddress = oldAddress;
    this.newAddress = newAddress;
  
  }

  /** Returns the new address value. */
  public Address getNewAddress() {
  
    return newAddress;
  
  }

  /** Returns the old address. */
  public Address getOldAddress() {
  
    return oldAddress;
  
  }
}
