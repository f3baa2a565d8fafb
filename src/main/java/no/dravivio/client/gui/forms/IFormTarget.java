/*
 * Receiver interface for addressing requests.
 */
package no.dravivio.client.gui.forms;

import no.dravivio.client.gui.addressing.Address;

public interface IFormTarget
{
    void handleAddress(Address address);
}
