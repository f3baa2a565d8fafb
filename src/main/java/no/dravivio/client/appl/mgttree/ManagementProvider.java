/*
 * Serves management data to table views by turning query strings into MOIDs and working on table
 * MBeans through MBeanProxy proxies, which are built on the management service from MgtUtil. A
 * query may be a MOID or a MOIDPath; toMOID resolves both, and only getPropertyList needs the tree
 * model for path queries. The read methods mostly log failures and return null, 0 or an empty map.
 * setProperties, add, delete, getRows and getGroups(String) let exceptions reach the caller.
 */
package no.dravivio.client.appl.mgttree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.rule.inf.IBusinessRule;

import org.apache.log4j.Category;

public class ManagementProvider implements ITableProvider {
    private static Category log = Category.getInstance("ManagementProvider");
    /**
     * Used only by getPropertyList for non-MOID queries, so it must be set through
     * setManagementTreeModel before such a call, or that call throws a NullPointerException.
     */
    ManagementTreeModel model;

    public ManagementProvider() {
    }

    public void setManagementTreeModel(ManagementTreeModel model) {
        this.model = model;
    }

    /**
     * Returns null for a null query or one that is neither a MOID nor a MOIDPath. For a MOIDPath
     * the last element is used, so the query addresses the deepest object on the path.
     */
    private MOID toMOID(String queryId) {
        MOID moid = null;
        if (queryId != null) {
            if (MOID.isMOID(queryId)) {
                moid = MOID.createMOID(queryId);
            }

            else if (MOIDPath.isMOIDPath(queryId)) {
                MOIDPath path = new MOIDPath(queryId);
                moid = path.getLast();
            }
        }

        return moid;
    }

    public Object getPropertyList(String query) {
        Object result = null;

        // A non-MOID query is read as a tree path and yields a list of child MOID strings. A MOID
        // query yields the table's row iterator with no selection, or null if the proxy or the
        // call fails.
        if (!MOID.isMOID(query)) {
            ArrayList moidList = new ArrayList();

            TreePath path = model.getPathToAddress(new MOIDPath(query),
                    false);

            // The list is returned even when the path cannot be resolved, so callers get an empty
            // list rather than null.
            result = moidList;
            if (path != null) {
                MOIDTreeNode node = (MOIDTreeNode) path.getLastPathComponent();
                MOIDList list = node.queryAllNodes(); //get all children

                if (list != null) {
                    // remove duplicates
                    ArrayList keepList = new ArrayList();
                    for (Iterator i = list.iterator(); i.hasNext(); ) {
                        MOID moid = (MOID) i.next();
                        // Duplicates are found through equals on MOID in keepList, while moidList
                        // keeps the string forms in first-seen order.
                        if (keepList.indexOf(moid) < 0) {
                            moidList.add(moid.toString());
                            keepList.add(moid);
                        }
                    }
                }
            }
            else {
                log.warn("Unable to resolve ManagementTree path: " + query);
            }
        }
        else {
            MOID moid = MOID.createMOID(query);

            try {
                AxxMBTableMBean table =
                        (AxxMBTableMBean) MBeanProxy.createInstance(
                        moid,
                        MgtUtil.getInstance().getMgtService());

                result = table.getRowIterator(null);
            }
            catch (Throwable t) {
                log.error("Unable to get table row iterator", t);
            }
        }

        return result;
    }

    public Map getGroups(String queryId, List list) {
        // *MOC --> *MOIDPath --> .MOC.instance..MOC --> 'MOC name'
    	TreeMap map = new TreeMap();
        
        // With a non-empty list, each group key is a class user label, and the first MOID seen for
        // a label supplies its constraints. A TreeMap keeps the keys sorted.
        if (list != null && list.size() > 0){
	        // add all MOCs found in list
	        for (Iterator i = list.iterator(); i.hasNext();) {
	            MOID moid = MOID.createMOID((String)i.next());
	            String group = getGroup(moid);
	            if (!map.containsKey(group))
	            	map.put(group, getConstraints(moid));
	        }
        } else {
        	// add list for requested MOC
        	try {
	            MOID moid = toMOID(queryId);
	            // With no list, only a table query adds an entry: its row class name is shortened
	            // to the text after the last dot. A failure leaves the map empty.
	            if (MgtUtil.getInstance().isTable(moid)) {
                    AxxMBTableMBean tableBean = (AxxMBTableMBean)
                        MBeanProxy.createInstance( moid, MgtUtil.getInstance().getMgtService());
                   map.put(getGroup(tableBean.getRowClassname()), getConstraints(moid));
            	}
        	} catch (Exception e) {
	            // ignore
	        }
        }
        return map;
    }

    private String getGroup(MOID moid) {
        return MgtUtil.getInstance().getClassUserLabel(moid);
    }

    private String getGroup(String name) {
        // For "a.b.Row", lastIndexOf gives 3 and the result is "Row". With no dot, lastIndexOf
        // gives -1, the start index is 0 and the whole name is kept.
        return name.substring(name.lastIndexOf('.')+1);
    }

    public Map getAttributes(String queryId, boolean sort) {
        try {
        	MOID moid = toMOID(queryId);
        	if (moid == null) return null;
            Map map = MgtUtil.getInstance().getAttributes(moid, null, sort);
            // Adds the class user label under "MOC" and replaces any attribute of that name.
            map.put("MOC", getGroup(moid));
            return map;
        }
        catch (Exception e) {
	        log.error("Unable to convert query '" + queryId + "' to MOID", e);
            return null;
        }
    }

    public Object getProperty(String queryId, String propertyName) {
        return null;
    }

    /**
     * Returns access constraints for query to a table
     * @param queryId
     * @return
     */
    public int getTableConstraints(String queryId) {
        // Returns the table's "Access" attribute parsed as an int. A non-table query, a missing
        // value, an unparsable value or a lookup failure gives 0, and only the thrown cases are
        // logged.
        try {
            MOID moid = toMOID(queryId);

            if (MgtUtil.getInstance().isTable(moid)) {
                Object access = MgtUtil.getInstance().getAttribute(moid,
                        "Access");
                if (access == null) {
                    return 0;
                }
                else {
                    return Integer.parseInt(access.toString());
                }
            }
        }
        catch (Exception e) {
            log.error("Getting table constraints failed for: " + queryId,e);
        }
        return 0;
    }



    public Map getConstraints(String queryId) {
        return getConstraints(toMOID(queryId));
    }

    /**
     * Returns null, logging why, both for a null MOID and when the constraint lookup fails.
     */
    private Map getConstraints(MOID moid) {
    	if (moid != null) {
	        try {
	            return MgtUtil.getInstance().getConstraints(moid);
	        }
	        catch (Exception ex) {
	            log.error("Failed",ex);
	            return null;
	        }
    	}
    	log.warn("Unknown MOID!");
        return null;
    }

    public boolean hasChildren(String queryId) {
        return false;
    }

    public void setScope(String id) {
    }

    /**
     * If the query does not resolve, the null MOID goes straight to setAttributes. Every map entry
     * becomes one Attribute, and all are sent in a single setAttributes call.
     */
    public boolean setProperties(String queryId, Map properties) throws Exception {
        MOID moid = toMOID(queryId);

        boolean errors = false;

        AttributeList list = new AttributeList();

        for (Iterator i = properties.keySet().iterator(); i.hasNext(); ) {
            String id = (String) i.next();
            Object value = properties.get(id);

            Attribute attr = new Attribute(id, value);

            list.add(attr);
        }

        MgtUtil.getInstance().getMgtService().setAttributes(moid,list);

        return !errors;
    }

    /**
     * Method Add.
     * @param queryId
     * @param properties
     * @return Map
     */
    public Map add(String queryId, Map properties) throws Exception {
        // The query must be a MOID of a table. The new row's attributes are read back unsorted
        // through getAttributes, so the result includes the "MOC" entry. A null row id gives null.
        MOID moid = MOID.createMOID(queryId);

        AxxMBTableMBean table = (AxxMBTableMBean)
                MBeanProxy.createInstance(moid,
                MgtUtil.getInstance().getMgtService());

        AttributeList list = new AttributeList();

        for (Iterator i = properties.keySet().iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            Object value = properties.get(key);

            list.add(new Attribute(key, value));
        }

        MOID rowId = table.addRow(list);

        if (rowId != null) {
            properties = getAttributes(rowId.toString(), false);
        }
        else {
            properties = null;
        }

        return properties;
    }

    /**
     * Method Delete.
     * @param queryId
     * @param properties
     * @return boolean
     */
    public boolean delete(String queryId, Map properties) throws
            Exception {
        MOID moid = MOID.createMOID(queryId);

        AxxMBTableMBean table = (AxxMBTableMBean)
                MBeanProxy.createInstance(moid,
                MgtUtil.getInstance().getMgtService());

        // The "Id" entry must hold a MOID object, not a string, or the cast throws
        // ClassCastException. The method returns true whenever deleteRow returns without throwing.
        MOID row = (MOID)properties.get("Id");

        table.deleteRow(row);

        return true;
    }

    /**
     * Method getRows.
     * @param query
     * @return AxxIterator
     */
    public AxxIterator getRows(String query) throws Exception {
        // *MOC --> *MOIDPath --> .MOC.instance..MOC --> 'MOC name'
        MOID moid = toMOID(query);

        AxxMBTableMBean table = (AxxMBTableMBean)
                MBeanProxy.createInstance(moid,
                MgtUtil.getInstance().getMgtService());

        // The table's constraints, converted by ConvUtil.toStringArray, become the argument to
        // getRowIterator. A null constraint map is passed to the converter unchanged.
        Map constr = getConstraints(moid);

        String[] select = ConvUtil.toStringArray(constr);

        return table.getRowIterator(select);
    }

    /**
     * Method getGroups.
     * @param query
     * @return Map
     * @throws Exception
     */
    public Map getGroups(String query) throws Exception {
        // *MOC --> *MOIDPath --> .MOC.instance..MOC --> 'MOC name'
        MOID moid = toMOID(query);
        TreeMap map = new TreeMap();

        // add the row class of the table
        AxxMBTableMBean tableBean = (AxxMBTableMBean)
                    MBeanProxy.createInstance( moid, MgtUtil.getInstance().getMgtService());
        // Unlike getGroups(String, List), this does not check isTable first, and any proxy failure
        // is thrown to the caller.
        map.put(getGroup(tableBean.getRowClassname()), getConstraints(moid));

        return map;
    }

	public String getTableGroup(String query) {
		MOID moid = toMOID(query);
        try {
            AxxMBTableMBean tableBean = (AxxMBTableMBean)
                        MBeanProxy.createInstance( moid, MgtUtil.getInstance().getMgtService());
            // Returns the short row class name, or null after logging if the proxy or the call
            // fails.
            return getGroup(tableBean.getRowClassname());
        }
        catch (Throwable t) {
            Logger.getLogger().error("Unable to get table groups for moid " + moid, t);
        }
		return null;
	}    

    /**
     * Method getBusinessRule.
     * @param query
     * @return IBusinessRule
     */
    public IBusinessRule getBusinessRule(String query) {
        try {
            MOID moid = toMOID(query);
            return MgtUtil.getInstance().getBusinessRule(moid);
        }
        catch(Throwable t) {
            Logger.getLogger().error("Unable to get rule for query: " +
                    query,t);
        }

        return null;
    }

}
