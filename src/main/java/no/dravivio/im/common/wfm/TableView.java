package no.dravivio.im.common.wfm;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class encapsulates to represent a rowed structure.
 */

public interface TableView {
    /**
     * Get the label of the table.
     *
     * @return the label
     */
    public String getLabel();

    /**
     * get all columns that is known to the workflow
     * @return
     */
    public List getAllColumnNames();

    /**
     * Additions to the table must go through this Map. Additions are done by putting a unique key to a rowMap in
     * <String, Hashtable>
     */
    public Map getAddMap();

    /**
     * Deletions are done by putting a 1-elementSet to this set, for instance Collections.singleton("key")
     * @return
     */
    public Set getDeleteSet();

    /**
     * Edit values 
     *
     * @return
     */
    public Map getEditMap();
}
