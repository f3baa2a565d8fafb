package no.dravivio.client.gui.addressing;

/**
 * INavigational specifies methods an Obejct should have to participate in a true navigational environment.
 * 
 *
 */
public interface INavigational {
  
  /**
   * Should set the component to the home address. This should preferably be declared.
   */
  public void home();

  /**
   * Should set the component to the address specified.
   * @param address the address the component should set to.
   */
  public void setAddress(Address address);

}
