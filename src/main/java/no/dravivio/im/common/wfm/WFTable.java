package no.dravivio.im.common.wfm;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * This class encapsulates to represent a rowed structure.
 */

public interface WFTable extends TableView{
    /**
     * <p/>Adds a row to an emap.
     * Must also create an entry in EMap lookup table (Hashtable).
     *
     * @param row The AttributeList that is to be the model for attributes in this map row.
     * @return the persisted MOID of the row.
     */
    public MOID addRow(AttributeList row);

    /**
     * This method is necessary for processes that are not live.
     *
     * @return
     */
    public MOID createRowId(AttributeList row, int update);

    /**
     * Set a value
     * @param value
     */
    public void setValue(Object value);

    /**
     * @param rowKey
     */
    public void deleteRow(MOID rowKey);

}
