package no.dravivio.client.gui;

import javax.swing.JRadioButtonMenuItem;

import no.dravivio.client.gui.addressing.Address;

/**
 * Radio button menu item showing the label and icon of an address and keeping the address.
 */
public class AxxAddressRadioButtonMenuItem extends JRadioButtonMenuItem {

    private Address address;

    public AxxAddressRadioButtonMenuItem(Address address) {
        // The label is translated and the icon used as given; the address must not be null.
        super(AxxMenuItem.translate(address.getLabel()), address.getIcon());
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
