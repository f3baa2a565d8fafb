package no.dravivio.client.gui;

import no.dravivio.client.gui.addressing.Address;

/**
 * A window that can follow links.
 */
public interface IOpenLinks {

    public void openLink(Address address);

    /**
     * Follows the link in a new window rather than in this one.
     */
    public void openLinkInNewWindow(Address address);
}
