package no.dravivio.client.gui.addressing;

/**
 * Handles browse requests for the schemes it is registered under in AddressManager.
 */
public interface IAdressableResource {

  /**
   * Handles a browse request.
   * @param request BrowseRequest The request to be handled
   * @return BrowseResponse returns a BrowseResponse holding response data.
   */
  public BrowseResponse handleRequest(BrowseRequest request);

}
