/*
 * Contract for attaching a handler to a form container and detaching it again.
 */
package no.dravivio.client.gui.forms;

import no.dravivio.client.gui.ApplicationContext;

/**
 * Used for managing Form objects.
 *
 */
public interface IFormHandler
{
    /**
     * Paired with uninstallHandler for the same context and container.
     */
    void installHandler(ApplicationContext ac, AxxFormContainer container);
    void uninstallHandler(ApplicationContext ac, AxxFormContainer container);
}
