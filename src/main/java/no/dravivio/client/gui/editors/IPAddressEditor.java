package no.dravivio.client.gui.editors;

import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.im.common.IPAddress;

/**
 * Table and form editor for IP addresses typed as dotted text: hands over an IPAddress, and the
 * cell refuses one that is not a valid address.
 */
public class IPAddressEditor extends AxxTableStringCell {

    public IPAddressEditor() {
        textField.setToolTipText("Legal values: four numbers 0..255 separated by dots");
    }

    public Object getCellEditorValue() {
        return new IPAddress(textField.getText());
    }

    protected boolean isValid(Object value) {
        return !(value instanceof IPAddress) || ((IPAddress) value).isValid();
    }
}
