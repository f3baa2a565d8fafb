package no.dravivio.client.gui.addressing;

/**
 * IAddressable is an interface that provides the ability to handle
 * an address.
 */
public interface IAddressable {
  
  /**
   * Sets the address handled by this IAddressable.
   * 
   * @param address the address to be set.
   */
  public void setAddress(Address address);
  
  /**
   * Returns the address handled by this IAddressable.
   * 
   * @return the handled address.
   */
  public Address getAddress();
  
  /**
   * Sets the parent IAddressable of this IAddressable.
   * 
   * @param addressable the IAddressable that is to be
   *                    set as parent.
   */
  public void setAddressable(IAddressable addressable);
  
  /**
   * Returns the parent of this IAddressable.
   */
  public IAddressable getAddressable();

  /**
   * Handles an Address-event.
   * 
   * @param address The Address to handle.
   */
  public Address handleAddress(Address address);
  
}
