package no.dravivio.client.gui.editors;

import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.im.common.IPAddress;

/**
 * Table and form editor for IP addresses typed as dotted text: hands over an IPAddress, or nothing
 * (null, which the table and form models ignore) while the text is no valid address; the cell
 * refuses that.
 */
public class IPAddressEditor extends AxxTableStringCell {

    public IPAddressEditor() {
        textField.setToolTipText("Legal values: four numbers 0..255 separated by dots");
    }

    public Object getCellEditorValue() {
        // Parsed anew on each call. Text that is not a valid address gives null.
        IPAddress ip = new IPAddress(textField.getText());
        return ip.isValid() ? ip : null;
    }

    protected boolean isValid(Object value) {
        // A null value counts as invalid, so the cell does not take it.
        return value != null;
    }
}
