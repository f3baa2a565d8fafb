package no.dravivio.client.gui.table;

/**
 * Cell value holding several items shown stacked in one cell.
 */
public class CellWrapper implements Cloneable {

    private Object[] data;

    public CellWrapper(Object[] data) {
        // The array is kept, not copied; changes to it by the caller show in the cell.
        this.data = data;
    }

    /**
     * @return the items; edits of the items are made in this array
     */
    public Object[] getData() {
        return data;
    }

    /**
     * The copy has its own array of the same items.
     */
    public Object clone() throws CloneNotSupportedException {
        CellWrapper copy = (CellWrapper) super.clone();
        // Shallow: the items themselves are shared with the original.
        copy.data = data.clone();
        return copy;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) buf.append(", ");
            // A null item is shown as "null".
            buf.append(data[i]);
        }
        return buf.toString();
    }
}
