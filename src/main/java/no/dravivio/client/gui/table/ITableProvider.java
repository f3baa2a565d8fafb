package no.dravivio.client.gui.table;

import java.util.List;
import java.util.Map;

import no.dravivio.mgt.rule.inf.IBusinessRule;

/**
 * Provides the data of tables and objects addressed by a query string, and stores changes to
 * them.
 */
public interface ITableProvider {

    /**
     * @return the properties (rows or children) of the query
     */
    public Object getPropertyList(String query);

    /**
     * @return the groups of the query, each group mapped to its constraints
     */
    public Map getGroups(String query, List list);

    /**
     * @return the attributes of the queried object, by name
     */
    public Map getAttributes(String query, boolean sort);

    /**
     * @return the table operations (add, delete) allowed for the query
     */
    public int getTableConstraints(String query);

    /**
     * @return the property constraints of the query, by attribute name
     */
    public Map getConstraints(String query);

    /**
     * @return the group of the table of the query
     */
    public String getTableGroup(String query);

    /**
     * @return the business rule of the query, or null
     */
    public IBusinessRule getBusinessRule(String query);

    /**
     * Sets the properties of the queried object.
     */
    public boolean setProperties(String query, Map properties) throws Exception;

    /**
     * Adds a row to the queried table.
     * @return the added row
     */
    public Map add(String query, Map properties) throws Exception;

    /**
     * Deletes a row of the queried table.
     */
    public boolean delete(String query, Map properties) throws Exception;
}
