/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package no.dravivio.im.vines.shelf.model;

public final class SlotInventoryNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -269559062032068134L;

    public SlotInventoryNotFoundException(String message) {
        super(message);
    }
}
