/*
 * Menu item that carries an Address, set once in the constructor and read back through getAddress;
 * the item's text is not set here.
 */
package no.dravivio.client.appl.viewer;

import javax.swing.JMenuItem;

import no.dravivio.client.gui.addressing.Address;

public class AddressMenuItem extends JMenuItem {
  
    private Address address;
    
	public AddressMenuItem(Address address) {
		this.address = address;
	}

    /**
     * Returns the address.
     * @return Address
     */
    public Address getAddress() {
        return address;
    }
}
