package no.dravivio.client.gui.table;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Table model that keeps a user data object (for example the MOID of the object a row shows)
 * with each row. The data belongs to the row map itself, whatever values the row gets.
 */
public class AxxUserDataTableModel extends AxxTableModel {

    /**
     * Keyed by identity, as row maps compare by content and change hash when their values change;
     * two equal rows keep their own data.
     */
    private Map<Map, Object> userData = new IdentityHashMap<Map, Object>();

    /**
     * Adds the row with its user data.
     * @return the index of the row
     */
    public int add(Map row, Object data) {
        // Set before the row is added, so the data is there as soon as the row is.
        setUserData(row, data);
        return add(row);
    }

    /**
     * Adds the row with its user data at the given index.
     * @return the index of the row
     */
    public int add(Map row, Object data, int index) {
        setUserData(row, data);
        return add(row, index);
    }

    public void setUserData(Map row, Object data) {
        userData.put(row, data);
    }

    /**
     * @return the user data of the row, or null
     */
    public Object getUserData(Map row) {
        return userData.get(row);
    }

    /**
     * Drops the user data of all rows with them.
     */
    public void removeAll() {
        userData.clear();
        super.removeAll();
    }
}
