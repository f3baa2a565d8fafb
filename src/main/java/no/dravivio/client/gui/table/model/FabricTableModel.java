/*
 * Persists table rows through an IEntityDomainManager. An inner row listener is registered with
 * the superclass, so its save routes creates, deletes, attribute updates and replacements to the
 * protected methods here, which subclasses can override. A created row is read back using the
 * filter's attribute names and tagged with its MOID as user data, and deletes and updates look
 * that MOID up again. add and getAttributes turn an AttributeList into an OrderedMap, wrap MOID
 * values with GUIMOID and keep "Id" out of the row's columns.
 */
package no.dravivio.client.gui.table.model;

import java.util.Map;

import no.dravivio.client.gui.table.AxxTableRowListener;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.OrderedMap;
import no.dravivio.im.common.fabric.IEntityDomainManager;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;

/**
 * Access to Fabric env based on AxxTableModel.
 */
public class FabricTableModel extends AxxPersistenceTableModel {

    /**
     * The no-argument constructor leaves this null, so setFabric must be called before any save or
     * lookup.
     */
    protected IEntityDomainManager fabric;

    /**
     * Each callback forwards to an overridable method of the enclosing model.
     */
    private AxxTableRowListener rowListener = new AxxTableRowListener() {
        public Map createRow(Map row) throws Exception {
            return FabricTableModel.this.createRow(row);
        }

        public boolean rowDeleted(Map row) throws Exception {
            return FabricTableModel.this.rowDeleted(row);
        }

        public void setAttributes(Map row, Map attributes) throws Exception {
            FabricTableModel.this.setAttributes(row, attributes);
        }

        public void rowReplaced(Map oldRow, Map newRow) throws Exception {
            FabricTableModel.this.rowReplaced(oldRow, newRow);
        }
    };

    public FabricTableModel() {
        this(null);
    }

    public FabricTableModel(IEntityDomainManager fabric) {
        setFabric(fabric);
        addRowListener(rowListener);
        // Called after the listener is registered.
        setMonitorAdd(true);
    }

    protected Map createRow(Map row) throws MBeanException, IllegalArgumentException {
        // Creates the entity from the row's attributes, then reads back the filter's attributes,
        // so the returned row holds the stored values; filter must be set.
        final MOID moid = fabric.create(0, ConvUtil.toAttributeList(row), null);
        AttributeList list = fabric.getAttributes(moid, filter.toStringArray());
        Map newRow = ConvUtil.toMap(list);
        // The MOID kept as user data is what rowDeleted and setAttributes use to reach the entity.
        setUserData(newRow, moid);
        return newRow;
    }

    protected boolean rowDeleted(Map row) throws MBeanException, IllegalArgumentException {
        fabric.delete((MOID) getUserData(row), new Boolean(false), null);
        // Returning true tells the superclass to remove the row from the table.
        return true;
    }

    protected void setAttributes(Map row, Map attributes) throws Exception {
        AttributeList list = ConvUtil.toAttributeList(attributes);
        MOID moid = (MOID) getUserData(row);
        // Values returned by the manager are written into the existing row in place, so the table
        // shows what was stored.
        list = fabric.setAttributes(moid, list);
        int num = list.size();
        for (int i = 0; i < num; i++) {
            Attribute attr = list.getAttribute(i);
            row.put(attr.getName(), attr.getValue());
        }
    }

    /**
     * No action by default.
     */
    protected void rowReplaced(Map oldRow, Map newRow) throws Exception {
    }

    public void setFabric(IEntityDomainManager fabric) {
        this.fabric = fabric;
    }

    /**
     * Adds a row into this table from an AttributeList specified. Translates the AttributeList into a
     * Map, adds that Map
     * @param list
     *            AttributeList holding data to add into this table
     * @return The Map object added as a row
     * @see #add(Map,MOID)
     */
    public Map add(AttributeList list) {
        OrderedMap map = new OrderedMap();
        MOID moid = null;
        for (int j = 0; j < list.size(); j++) {
            Attribute att = list.getAttribute(j);
            String name = att.getName();
            Object value = att.getValue();
            if (value instanceof MOID) {
                value = GUIMOID.getInstance((MOID) value);
            }
            // "Id" becomes the row's MOID passed to add, not a column; a list without "Id" adds
            // the row with a null MOID.
            if (!name.equals("Id")) {
                map.put(name, value);
            } else {
                moid = (MOID) value;
            }
        }
        add(map, moid);
        return map;
    }

    /**
     * Gets the attributes specified in filter from the specified MOID. Returns them in a map.
     * @param moid
     *            moid for getAttributes
     * @param filter
     *            attributes to get
     * @return Map with the attributes
     */
    public Map getAttributes(MOID moid, Filter filter) {
        OrderedMap map = new OrderedMap();
        AttributeList list = fabric.getAttributes(moid, filter.toStringArray());
        int num = list.size();
        for (int i = 0; i < num; i++) {
            Attribute att = list.getAttribute(i);
            String name = att.getName();
            Object value = att.getValue();
            if (value instanceof MOID) {
                value = GUIMOID.getInstance((MOID) value);
            }
            // "Id" is left out of the returned map, and the MOID is not returned.
            if (!name.equals("Id")) {
                map.put(name, value);
            }
        }
        return map;
    }

    public IEntityDomainManager getFabric() {
        return fabric;
    }
}
