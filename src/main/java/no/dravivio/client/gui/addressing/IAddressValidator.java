package no.dravivio.client.gui.addressing;

import no.dravivio.client.gui.ApplicationContext;

/**
 * An IAddressValidator can be used to verify an address in a given context.
 */
public interface IAddressValidator {
  
  /**
   * Validates the address given the supplied ApplicationContext.
   * An instance may have little or much logic in it, but it should
   * be considered atomic and stateless in that its output should only 
   * depend on its inputs.
   * Will always return an address, but it may have been modified.
   * @param ac must be present.
   * @return if address validates ok, it will be the same instance, if it does not,
   *         it could have been modified.
   */
  public Address validateAddress(ApplicationContext ac, Address address);


}
