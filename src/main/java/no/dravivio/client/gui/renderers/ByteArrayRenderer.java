/*
 * Declares a table renderer that adds nothing to the one it extends.
 */
package no.dravivio.client.gui.renderers;

import no.dravivio.client.gui.table.AxxTableRenderer;

public class ByteArrayRenderer extends AxxTableRenderer {
}
