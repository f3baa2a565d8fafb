/*
 * Hyperlink editor that sends the clicked cell value as an Address under the "object" protocol to
 * its own addressable, since the one-argument parent constructor leaves the parent's addressable
 * unset.
 */
package no.dravivio.client.gui.renderers;

import javax.swing.JTable;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;

/**
 * MOID hyperlink editor
 */
public class MOIDHyperlinkEditor extends HyperlinkEditor {
    private IAddressable addressable;
    public MOIDHyperlinkEditor(IAddressable addressable) {
        super(new MOIDHyperlinkRenderer());
        this.addressable = addressable;
    }

    protected void openLink(JTable table, Object value, int row, int column) {
        table.editingCanceled(null);
        if (addressable != null) {
            addressable.setAddress(new Address("object", value.toString()));
        }
    }
}
