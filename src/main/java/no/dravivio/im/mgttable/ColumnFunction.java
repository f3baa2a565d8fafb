package no.dravivio.im.mgttable;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * A function that makes the value of a table column from the value read for a row.
 */
public interface ColumnFunction {

    /**
     * @param server the management server
     * @param moid   the object of the row
     * @param value  the value read for the column
     * @param params the function's parameters from the table configuration
     * @param row    the row number, from 0
     * @return the column value
     */
    public Object execute(ManagementServer server, MOID moid, Object value, String[] params, int row) throws Exception;

    /**
     * @return the class name of the values this function returns
     */
    public String getValueType();
}
