package no.dravivio.client.gui.addressing;

/**
 * A request for an addressable component to open an address.
 */
public class BrowseRequest {

  /**
   * The address this browse request tries to invoke
   */
  private Address address;

  /**
   * Constructs a BrowseRequest for the Address supplied.
   * @param address Address The address to be invoked.
   */
  public BrowseRequest(Address address) {

    // The same Address instance is passed to every handler, so a change made by one handler is
    // seen by the next.
    this.address = address;

  }

  /**
   * Returns the Address associated with this BrowseRequest.
   * @return Address The Address this BrowseRequest contains.
   */
  public Address getAddress() {

    return address;

  }
}
