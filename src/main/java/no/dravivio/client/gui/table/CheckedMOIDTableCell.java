/*
 * Holds a MOID with its checked and enabled states, all fixed at construction, for a table cell to
 * read.
 */
package no.dravivio.client.gui.table;

import no.dravivio.mgt.MOID;

/**
 * Table cell value: a MOID with a check box.
 */
public class CheckedMOIDTableCell {

    private MOID moid;
    private boolean checked;
    private boolean enabled;

    public CheckedMOIDTableCell(boolean checked, MOID moid, boolean enabled) {
        this.checked = checked;
        this.moid = moid;
        this.enabled = enabled;
    }

    public MOID getMoid() {
        return moid;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * String.valueOf gives the text "null" when the cell has no MOID, so no exception is thrown.
     */
    public String toString() {
        return String.valueOf(moid);
    }
}
