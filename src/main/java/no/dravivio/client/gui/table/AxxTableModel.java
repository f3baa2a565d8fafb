package no.dravivio.client.gui.table;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.table.AbstractTableModel;

import no.dravivio.client.gui.ISortable;
import no.dravivio.client.gui.table.xml.XmlTableHandler;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.StringUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.ISAXParser;
import no.dravivio.common.xml.IXmlOperations;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.im.common.ByteArray;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.rule.DefaultCompositeRule;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.event.AttributeVisibilityChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides a implementation of the <code>javax.swing.table.TableModel</code> interface
 * used by the <code>javax.swing.JTable</code> component.
 */
public class AxxTableModel extends AbstractTableModel implements ISortable, IAxxTableModel, IXmlOperations,
                                                                 IContextProvider, Cloneable {

    private static final Logger log = Logger.getLogger();

    private static final String ROW = "row";
    private static final String CELL = "cell";
    private static final String KEY = "name";
    private static final String TYPE = "type";
    public static final String ID = "Id";

    /** The column ids of the table model */
    private Vector columns = new Vector();

    /** The data for this entry */
    protected Vector data = new Vector();
    protected Vector hiddenData = new Vector();
    private boolean autoAdd = true;

    private int sortColumn = -1;
    private String sortId = null;
    private boolean ascending = true;
    private Comparator sortComparator;
    private boolean delayedSort = true;
    private HashMap editedRows  = new HashMap();
    private HashMap deletedRows = new HashMap();
    private HashMap addedRows   = new HashMap();

    private boolean monitorAdd = false;

    /** The comparators for the table model. When sorting the rows in various columns */
    private Comparators comparators = new Comparators();

    /** Hash map with constrains for each column */
    private Map constraints = null;

    /** Hash map with row constrains. Key on row ID */
    private Map<Object, Map> rowConstraints = new HashMap<Object, Map>();

    protected Filter filter = null;

    private String tag = null;

    /** The business rule engine */
    protected IBusinessRule rule;

    private String col;
    private String expr;
    private ArrayList filtered;
    private Pattern pattern;


    /**
     * Listener for table model rule messages.
     */
    protected PropertyChangeListener ruleListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            // Handle the guard events
            String name = e.getPropertyName();
            Object id = e.getSource();
            int index = -1;
            if (id instanceof MOID) {
                index = indexOf((MOID) id);
            } else if (id instanceof Integer) {
                index = (Integer) id;
            } else if (id instanceof Map) {
                //When guards where run on temporary rows. Ex. Add new variable
                index = data.indexOf(id);
            }
            Object newValue = e.getNewValue();

            if (e instanceof AttributeValueChangeEvent) {
                // Check if the row index still is valid
                if (index != -1) {
                    // Mark the update as a non-edit changed
                    boolean wasMonitoringAdd = isMonitoringAdd();
                    setMonitorAdd(false);
                    setValueAt(newValue, name, index);
                    setMonitorAdd(wasMonitoringAdd);
                }
            } else if (e instanceof AttributeStateChangeEvent) {
                // The shared constraint is cloned before it is changed, so a state change on one
                // row does not alter the column default or other rows.
                PropertyConstraint pc = getPropertyConstraint(id, name);
                if (pc != null) {
                    pc = pc.clone();
                    boolean nv = ((Boolean)newValue).booleanValue();
                    if (nv != pc.isEnabled()) {
                        pc.setEnabled(nv);
                        setRowConstraints(id, e.getPropertyName(), pc);
                        int column = getColumnIndex(name);
                        fireTableCellUpdated(index, column);
                    }
                }
            } else if (e instanceof AccessibilityStateChangeEvent) {
                PropertyConstraint pc = getPropertyConstraint(id, name);
                if (pc != null) {
                    try {
                        pc = pc.clone();
                        boolean nv = true;
                        if (newValue instanceof Integer) {
                            // An integer accessibility value of 0 or 1 makes the cell read-only,
                            // and any other integer makes it editable.
                            if (newValue.equals(new Integer(0)) || newValue.equals(new Integer(1))) {
                                nv = false;
                            }
                        } else if (newValue instanceof Boolean) {
                            nv = ((Boolean)newValue).booleanValue();
                        }
                        if (nv != pc.isEditable()) {
                            pc.setEditable(nv);
                            setRowConstraints(id, e.getPropertyName(), pc);
                        }

                    } catch (Throwable t) {
                        String msg = "could not set edit state of cell on row with id " + id + " in column " + name;
                        Logger.getLogger().error(msg, new ApplicationException(msg, t));
                    }
                }
            } else if (e instanceof AttributeEditedStateChangeEvent) {
                if (index != -1) {
                    Object value = getRow(index).get(e.getPropertyName());
                    markRowAsEdited(index, e.getPropertyName(), value);
                }
            } else if (e instanceof AttributeVisibilityChangeEvent) {
                boolean nv = ((Boolean)newValue).booleanValue();
                boolean changed = false;
                // A column made visible is appended when it is missing, and a hidden one is
                // removed. Only these structural changes fire a structure event.
                if (nv && getColumnIndex(name) == -1) {
                    addColumn(name);
                    changed = true;
                }
                PropertyConstraint pc = getPropertyConstraint(id, name);
                if (pc != null) {
                    if (nv != pc.isVisible()) {
                        pc.setVisible(nv);
                        setRowConstraints(id, e.getPropertyName(), pc);
                    }
                }
                if (!nv && getColumnIndex(name) != -1) {
                    removeColumn(name);
                    changed = true;
                }
                // Only notify the changes if the column has been removed or added
                // as the others are visual attributes only
                if (changed) {
                    fireTableStructureChanged();
                }
            }
        }
    };

    /** Constructs an AxxTableModel instance. */
    public AxxTableModel() {
        sortComparator = comparators.lexStringComparator;
    }

    public synchronized void setMonitorAdd(boolean enable) {
        monitorAdd = enable;
    }

    /** {@inheritDoc} */
    public int add(Map row) {
        int index = data.size();

        // When a sort column is set, a binary search over the sorted data finds the insert point.
        // A negative result is decoded as -(insertion point) - 1. Example: -3 gives index 2.
        if (sortColumn != -1) {
            try {
                index = Collections.binarySearch(data, row, sortComparator);
            } catch (Exception e) {
                // just a silent exception
            }
            if (index < 0) {
                index = -index - 1;
            }
        }
        return add(row, index);
    }

    /** {@inheritDoc} */
    public int add(Map row, int index) {
        // The hidden part must be taken from the row before getVisibleData runs, because
        // getVisibleData removes the unfiltered keys from the same map.
        Map hidden = getHiddenData(row);
        Map visible = getVisibleData(row);

        if (autoAdd) {
            addColumns(visible);
        }
        if (monitorAdd) {
            addedRows.put(visible, null);
        }

        // data and hiddenData are parallel vectors. Every insert or remove must touch both at the
        // same index, or getRow will merge the wrong hidden values.
        data.insertElementAt(visible, index);
        hiddenData.insertElementAt(hidden, index);
        fireTableRowsInserted(index, index);
        if (delayedSort) {
            setSortColumn(sortId, ascending);
        }
        return index;
    }

    /**
     * Returns the visible data that is returned as a Map
     *
     * @param row Map
     * @return Map
     */
    protected Map getVisibleData(Map row) {
        // Modifies the passed map in place and returns that same instance. When no filter is set,
        // nothing is removed.
        if (row != null) {
            ArrayList attrToRemove = new ArrayList();
            Set set = row.keySet();
            Iterator iterKey = set.iterator();
            if(filter != null) {
   
                while (iterKey.hasNext()) {
                    String key = (String) iterKey.next();
                    if (!filter.containsKey(key))
                        attrToRemove.add(key);
                }
            }
            //remove all hidden data
            Object[] removeKey = attrToRemove.toArray();
            for (int i = 0; i < removeKey.length; i++) {
                row.remove(removeKey[i]);
            }
        }
        return row;
    }

    /**
     * Returns the hidden data that is returned as a Map
     *
     * @param row Map
     * @return Map
     */
    protected Map getHiddenData(Map row) {
        // Collects only the keys the filter rejects. With no filter the result is always empty.
        OrderedMap m = new OrderedMap();

        if (row != null) {
            Set set = row.keySet();
            Iterator iterKey = set.iterator();
            while (iterKey.hasNext()) {
                String key = (String) iterKey.next();
                Object value = row.get(key);
                if (filter != null) {
                    if (!filter.containsKey(key)) {
                        m.put(key, value);
                    }
                }
            }
        }
        return m;
    }

    class TableRowInserter implements Runnable {
        int pos;

        public TableRowInserter(int pos) {
            this.pos = pos;
        }

        public void run() {
            fireTableRowsInserted(pos, pos);
        }
    }

    /** {@inheritDoc} */
    public int addLast(Map row) {
        return addLast(row, null);
    }

    /**
     * Adds a row to the end of the table.
     * If any columns are missing in the row, the columns will be created.
     *
     * @param row new row to be added to the table
     * @param autoIds Active auto increment attributes of row to be added
     * @return the position where the row was added
     */
    public int addLast(Map row, String[] autoIds) {
        Map hidden = getHiddenData(row);
        Map visible = getVisibleData(row);
        // Auto values are filled only when the pairs array has an even length of (id, default)
        // pairs and the table already holds rows; on an empty table the row is added as given.
        if (autoIds != null && autoIds.length > 0 && (autoIds.length % 2) == 0 && data.size() > 0) {
            for (int i = 0; i < autoIds.length; i += 2) {
                String autoId = autoIds[i];
                String defaultValue = autoIds[i + 1];
                if (autoId != null) {
                    autoId = autoId.trim();
                    if (visible.containsKey(autoId)) {
                        Object autoValue = getNextAutoValue(visible, autoId, defaultValue);
                        visible.put(autoId, autoValue);
                    }
                }
            }
        }

        int pos = 0;
        if (autoAdd) {
            addColumns(visible);
        }
        data.add(visible);
        hiddenData.add(hidden);
        pos = data.size() - 1;
        if (monitorAdd) {
            addedRows.put(visible, null);
        }
        // The insert event is posted through the invoke-later processor and not fired at once, so
        // listeners see it after this call returns. Until then the row is already counted by
        // getRowCount.
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new TableRowInserter(pos));
        return pos;
    }

    private Object getNextAutoValue(Map visible, String autoId, String defaultValue) {
        boolean autoSet = true;
        Object autoValue = visible.get(autoId);
        // A non-empty default value wins over the free-value search. It is applied only when it
        // parses as a number and fits the value's type and constraint; otherwise the row keeps its
        // current value.
        if (defaultValue != null && !("".equals(defaultValue))) {
            try {
                long defaultNum = Long.parseLong(defaultValue);
                if (autoValue instanceof AxxInteger) {
                    AxxIntConstraint constraint = (AxxIntConstraint) ((AxxInteger) autoValue).getConstraint();
                    if (constraint != null && constraint.isLegal(defaultNum)) {
                        autoValue = new AxxInteger(defaultNum, constraint);
                    }
                }
                else if (autoValue instanceof Integer) {
                    if (defaultNum <= Integer.MAX_VALUE && defaultNum >= Integer.MIN_VALUE) {
                        autoValue = (int)defaultNum;
                    }
                }
                if (autoValue instanceof AxxEnum) {
                    AxxEnumConstraint constraint = (AxxEnumConstraint) ((AxxEnum) autoValue).getConstraint();
                    if (constraint != null && defaultNum <= Integer.MAX_VALUE && defaultNum >= Integer.MIN_VALUE && constraint.isValid((int)defaultNum)) {
                        autoValue = new AxxEnum((int)defaultNum, constraint);
                    }
                }
                else if (autoValue instanceof Long) {
                    if (defaultNum <= Long.MAX_VALUE && defaultNum >= Long.MIN_VALUE) {
                        autoValue = defaultNum;
                    }
                }
            } catch (NumberFormatException e) {
                log.error("Can not convert " + defaultValue + " to number: " + e.getMessage());
            }
            return autoValue;
        }

        //find highest value in current domain
        Object[] ids = new Object[data.size()];
        for (int i = 0; i < data.size(); i++) {
            Map autoData = (Map) data.get(i);
            if (autoData != null && autoData.containsKey(autoId)) {
                ids[i] = autoData.get(autoId);
                if (ids[i] instanceof AxxInteger) {
                    ids[i] = (long) ((AxxInteger) ids[i]).value();
                }
                else if (ids[i] instanceof AxxEnum) {
                    ids[i] = (long) ((AxxEnum) ids[i]).value();
                }
                else if (ids[i] instanceof Integer) {
                    ids[i] = (long) ((Integer) ids[i]).intValue();
                }
                if (!(ids[i] instanceof Integer) && !(ids[i] instanceof Long) && ids[i] != null) {
                    autoSet = false;
                    break;
                }
            }
        }
        if (autoSet) {
            Arrays.sort(ids, intCmp);
            boolean hasSet = false;
            // use the first free value below the highest one
            for (long i = 1; i < (Long)ids[ids.length - 1]; i++) {
                if (Arrays.binarySearch(ids, i) >= 0) {
                    continue;
                }
                if (autoValue instanceof AxxInteger) {
                    AxxIntConstraint constraint = (AxxIntConstraint) ((AxxInteger) autoValue).getConstraint();
                    if (constraint != null && constraint.isLegal(i)) {
                        autoValue = new AxxInteger(i, constraint);
                        hasSet = true;
                    }
                }
                else if (autoValue instanceof AxxEnum) {
                    AxxEnumConstraint constraint = (AxxEnumConstraint)  ((AxxEnum) autoValue).getConstraint();
                    if (constraint != null && i <= Integer.MAX_VALUE && i >= Integer.MIN_VALUE && constraint.isValid((int)i)) {
                        autoValue = new AxxEnum((int)i, constraint);
                        hasSet = true;
                    }
                }
                else if (autoValue instanceof Integer) {
                    if (i <= Integer.MAX_VALUE && i >= Integer.MIN_VALUE) {
                        autoValue = (int)i;
                        hasSet = true;
                    }
                }
                else if (autoValue instanceof Long) {
                    autoValue = i;
                    hasSet = true;
                }
                break;
            }
            // No gap below the highest value was usable, so this takes highest plus one. Example:
            // ids {1, 2, 3} gives 4, applied only when the type's range or constraint accepts it.
            if (!hasSet) {
                long val = (Long)ids[ids.length - 1] + 1;
                if (autoValue instanceof AxxInteger) {
                    AxxIntConstraint constraint = (AxxIntConstraint) ((AxxInteger) autoValue).getConstraint();
                    if (constraint != null && constraint.isLegal(val)) {
                        autoValue = new AxxInteger(val, constraint);
                    }
                }
                else if (autoValue instanceof AxxEnum) {
                    AxxEnumConstraint constraint = (AxxEnumConstraint) ((AxxEnum) autoValue).getConstraint();
                    if (constraint != null && val <= Integer.MAX_VALUE && val >= Integer.MIN_VALUE && constraint.isValid((int)val)) {
                        autoValue = new AxxEnum((int)val, constraint);
                    }
                }
                else if (autoValue instanceof Integer) {
                    if (val <= Integer.MAX_VALUE && val >= Integer.MIN_VALUE) {
                        autoValue = (int)val;
                    }
                }
                else if (autoValue instanceof Long) {
                    autoValue = val;
                }
            }
        }
        return autoValue;
    }

    Object noValue = new Long(0);
    /**
     * Orders Long values. A null is compared as if it were 0, which lets rows without a value sit
     * among the ids after sorting.
     */
    private Comparator intCmp = new Comparator() {
        public int compare(Object a, Object b) {
            if (a != null && b != null) {
                return ((Long) a).compareTo((Long) b);
            }
            if (a != null) {
               return ((Long) a).compareTo((Long )noValue);
            }
           return ((Long) b).compareTo((Long )noValue);
        }
    };

    /** {@inheritDoc} */
    public void addColumn(String columnId) {
        columns.addElement(columnId);
    }

    /**
     * Remove the meta data for a column from the table model.
     * @param id the name of the column to remove
     */
    public void removeColumn(String id) {
        columns.removeElement(id);
        fireTableStructureChanged();
    }

    /*
     * Set on/off if the columns should be added auomatically or not.
     * Default is true.
     */
    public void setAutoAddColumns(boolean autoAdd) {
        this.autoAdd = autoAdd;
    }

    /** {@inheritDoc} */
    public void removeAll() {
        // The vectors are replaced rather than cleared. The marked-row maps are cleared later
        // through the invoke-later processor.
        int cnt = data.size();
        if (cnt > 0) {
            data = new Vector();
            hiddenData = new Vector();
            fireTableRowsDeleted(0, cnt - 1);
        }
        // Clearing is deferred, so edit, add and delete marks remain visible until the posted task
        // runs.
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
            public void run() {
                clearMarkedRows();
            }
        });
    }

    /**
     * Add columns to the table model
     * @param mapData a map with the columns. The key is column names
     * in the table model
     */
    public void addColumns( Map mapData) {
        int cols = columns.size();    // To determinate if we have to fire
        Iterator it = mapData.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Don't add if already existing
            for(int i=0; i < columns.size(); i++) {
                String col = (String) columns.elementAt(i);
                if (key.equals(col)) {
                    key = null;
                    break;
                }
            }
            if (key != null) {
                PropertyConstraint pc = constraints != null ?
                                        (PropertyConstraint) constraints.get(key) :
                                        null;
                // Must check for visibility
                if (pc != null && !pc.isVisible()) {
                    continue;
                }
                columns.add(key);
            }
        }
        // Do fire only if we have changed the number of columns
        if (cols < columns.size()) {
            fireTableStructureChanged();
        }
    }

    /**
     * Returns the position of a named column
     * @param name the name of the column
     * @return the column index or -1 if the column does not exist in the table model
     */
    public int getColumnIndex(String name) {
        for(int i=0; i < columns.size(); i++) {
            if (columns.elementAt(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the name of a column index.
     * @param column the column index
     * @return the name of the column or null if the column doesnt exist
     */
    public String getColumnName(int column) {
        if (column >= 0 && column < columns.size()) {
            return (String) columns.elementAt(column);
        }
        return null;
    }

    /**
     * Removes all columns from the table model
     */
    public void removeAllColumns() {
        columns.removeAllElements();
        fireTableStructureChanged();
    }

    /**
     * Checks if a certain property exists as a column in the table model.
     * @param id the column/property to check for
     * @return a boolean value; true if the column/property already exists, otherwise false
     */
    public boolean hasColumn(String id) {
        return getColumnIndex(id) != -1;
    }

    /**
     * Returns the number of columns in the table model.
     * @return the number of columns in the table model
     */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * Returns the value for a cell for a given row and column index.
     * @param row the row index (0 means first row)
     * @param col the column index (0 means first column)
     * @return the value as a Object
     */
    public Object getValueAt(int row, int col) {
        String key = null;
        if (col < columns.size()) {
            key = (String) columns.elementAt(col);
        }
        if (key == null || row >= data.size()) {
            return null;
        } else {
            return ((Map) data.get(row)).get(key);
        }
    }

    /**
     * Returns the value for a cell for a given row from the map and column index.
     * @param row the row from the list the map was chosen
     * @param col the column index (0 means first column)
     * @return the value as a Object
     */
    public Object getValueAt(Map row, int col) {
        String key = null;
        if (col < columns.size()) {
            key = (String) columns.elementAt(col);
        }
        if (key == null || row == null) {
            return null;
        } else {
            return row.get(key);
        }
    }

    /**
     * Sets the value for a certain cell.
     * @param value the value to store
     * @param row the row index (0 means first row)
     * @param column the column index (0 means first column)
     */
    public void setValueAt(Object value, int row, int column) {
        // Only mark the row as updated if value changed
        // If the value is null then the cell hasn't been edited
        // If a value has been put in the cell previously,
        // and the new value is the same, then it hasn't been edited either

        Object prevValue = getValueAt(row, column);
        // A null value, an out-of-range row, or a value equal to the current one is ignored, so
        // the row is not marked as edited.
        if (value == null || data.size() <= row || (prevValue != null && prevValue.equals(value))) {
            return;
        }
        String columnId = getColumnName(column);
        setValueAt(value, columnId, row);
    }

    /**
     * Sets the value for a certain cell. This method is added to support direct setting of
     * value for the case that the same column index may contain different columns names.
     * @param value the value to store
     * @param row the row index (0 means first row)
     * @param columnId the column id
     */
    public boolean setValueAt(Object value, String columnId, int row) {
        // Find old values
        Map m = (Map) data.get(row);
        boolean edited = editedRows.containsKey(m);
        boolean editedAddedRow = addedRows.containsKey(m);
        Map columnMap = null;

        // Must remove info about edited data to set new value
        if (edited) {
            columnMap = (Map) editedRows.get(m);
            editedRows.remove(m);
        }
        boolean hasRowAdded = editedAddedRow && monitorAdd && addedRows.size() > 0;
        if(hasRowAdded){
            addedRows.remove(m);
        }
        // Set value
        m.put(columnId, value);
        // Restore old edited data
        if (edited) {
            editedRows.put(m, columnMap);
        }
        if(hasRowAdded){
            addedRows.put(m, columnMap);
        }
        // Mark row as edited
        if (monitorAdd) {
            markRowAsEdited(row, columnId, value);
        }
        fireTableCellUpdated(row, getColumnIndex(columnId));
        return true;
    }

    /**
     * Returns the number of rows in the table model.
     * @return the number of rows
     */
    public int getRowCount() {
        return data.size();
    }

    /**
     * Returns the contents of the row at given index.
     * @param pos the index of the row; 0 is the first row
     * @return a Map with the meta data as keys and its values
     */
    public Map getRow(int pos) {

        // Merges the hidden values into the stored row map itself, so the row in data gains the
        // hidden keys after this call. That changes the map's hash, so the row is taken out of the
        // marker and row constraint maps first and put back under its merged state.
        if (pos != -1) {
            Map hiddenMap = (Map) hiddenData.elementAt(pos);
            Map dataMap = (Map) data.elementAt(pos);
            Map[] markers = {addedRows, editedRows, deletedRows, rowConstraints};
            boolean[] marked = new boolean[markers.length];
            Object[] values = new Object[markers.length];
            for (int i = 0; i < markers.length; i++) {
                marked[i] = markers[i].containsKey(dataMap);
                values[i] = markers[i].remove(dataMap);
            }
            dataMap.putAll(hiddenMap);
            for (int i = 0; i < markers.length; i++) {
                if (marked[i]) {
                    markers[i].put(dataMap, values[i]);
                }
            }
            return dataMap;
        }
        return null;
    }

    /**
     * Returns the contents of all rows. The rows are returned as an array, but
     * they are Map.
     * @return an array of Map. All rows will be represented
     */
    public Map[] getRows() {
        Map[] rows = new Map[getRowCount()];
        for (int i=0; i < rows.length; i++) {
            rows[i] = getRow(i);
        }
        return rows;
    }

    /**
     * Searches the table model rows for a specific row.
     * @param row the row to find
     * @return the position of the row or -1 if the row does not exists in the table model
     */
    public int indexOf(Map row) {
        return data.indexOf(row);
    }

    /**
     * Set the value of a column in a specific row based on the contents of another coumn in that row.
     * @param whereId the column where the search will be performed
     * @param whereValue the value to search for
     * @param toId the column to set the value in
     * @param toValue the new value
     */
    public void setValueWhere(String whereId, String whereValue, String toId, String toValue) {
        int whereColumn = getColumnIndex(whereId);
        for (int i=0; i < data.size(); i++) {
            Object o =  getValueAt(i, whereColumn);
            if ( o != null && o.toString().equals(whereValue) ) {
                int toColumn = getColumnIndex(toId);
                setValueAt(toValue, i, toColumn);
            }
        }
    }

    /**
     * Get the row index of a specific column in a specific row based on the contents of another coumn in that row.
     * @param columnId the column where the search will be performed
     * @param value the value to search for
     */
    public int getRowIndex(String columnId, String value) {
        int whereColumn = getColumnIndex(columnId);
        for (int i=0; i < data.size(); i++) {
            Object o =  getValueAt(i, whereColumn);
            if ( o != null && o.toString().equals(value) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Remove the row specified by the passed Map instance
     */
    public void removeRow(Map map) {
        Map visible = getVisibleData(map);
        removeRow(data.indexOf(visible));
    }

    /**
     * Removes the row specified by the passed row number. If the row
     * is not valid (is equal to -1), the invalid number passed as parameter
     * will be ignored.
     *
     * @param row int
     */
    public void removeRow(int row) {
        if (row != -1) {
            data.removeElementAt(row);
            hiddenData.removeElementAt(row);
            fireTableRowsDeleted(row, row);
        }
    }

    /**
     * Deletes the rows in the given array, which need not be contiguous.
     * @param rows a list of row index numbers to remove
     */
    public void removeRows(int[] rows) {
        // Removes from the highest index down, so earlier removals do not shift the indices still
        // to come.
        Arrays.sort(rows);
        for (int i = rows.length-1; i >= 0; --i) {
            removeRow(rows[i]);
        }
    }

    /**
     * Returns the Id of the column used for sorting the rows. Returns <code>null</code>
     * if sorting has not been established yet.
     * @return the column id of the sort column, <code>null</code> if not sorted
     * @see #setSortColumn(String col, boolean sortAscending)
     */
    public String getSortColumn() {
        return sortId;
    }

    /** {@inheritDoc} */
    public void evaluateBusinessRules() {

        Map[] m = this.getRows();
        for (int i=0; i < m.length; i++) {
            evaluateBusinessRule(m[i], m[i], i);
        }
    }

    /** {@inheritDoc} */
    public void evaluateBusinessRule(Map row, Object id, Object rowNr) {

        if (rule != null) {
            // Build attribute list for variables
            Iterator iter = row.keySet().iterator();
            AttributeList list = new AttributeList();
            while (iter.hasNext()) {
                String name = (String)iter.next();
                list.add(new Attribute(name, row.get(name)));
            }
            rule.evaluate(id, list, this, rowNr);
        }
    }

    /** {@inheritDoc} */
    public IBusinessRule getBusinessRule() {
        return rule;
    }

    /** {@inheritDoc} */
    public void setBusinessRule(IBusinessRule rule) {
        this.rule = rule;
        if (this.rule != null) {
            this.rule.addPropertyChangeListener(ruleListener);
        }
    }

    /** {@inheritDoc} */
    public void addBusinessRule(IBusinessRule rule) {
        if (this.rule != null) {
            if (this.rule instanceof DefaultCompositeRule) {
                ((DefaultCompositeRule) this.rule).addSimpleRule(rule);
            } else {
                DefaultCompositeRule newRule = new DefaultCompositeRule();
                newRule.addSimpleRule(this.rule);
                newRule.addSimpleRule(rule);
                setBusinessRule(newRule);
            }
        } else {
            setBusinessRule(rule);
        }
    }

    /**
     * <code>moid</code> is not a managed object, but the ID within a managed object
     */
    protected int indexOf(MOID moid) {
        int num = data.size();
        for (int i=0; i < num; i++) {
            Map row = (Map) data.get(i);
            Object id = row.get(AxxTableModel.ID);
            if (moid.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** {@inheritDoc} */
    public boolean isSortAscending() {
        return ascending;
    }

    /**
     * Sort this table instance with respect to the column id specified.
     */
    public void setSortColumn(String col, boolean sortAscending) {
        // The sort column and direction are stored even when the column does not exist yet.
        // delayedSort stays true, so later adds retry the sort.
        sortId = col;
        ascending = sortAscending;

        if (col == null) {
            delayedSort = false;
            return;
        }

        delayedSort = true;
        comparators.setSort(sortAscending, col);
        sortColumn = getColumnIndex(col);
        if (sortColumn == -1) {
            return;
        }
        try {
            if (getRowCount() <=0) {
                return;
            }
            // The comparator type is chosen from the first non-null value in the sort column. When
            // every value is null, no sort happens and the sort stays pending.
            for (int i=0; i < getRowCount(); i++) {
                Object v = getValueAt(i, sortColumn);
                if (v != null) {
                    if (v instanceof Integer) {
                        sortComparator = comparators.integerComparator;
                    } else if (v instanceof Long) {
                        sortComparator = comparators.longComparator;
                    } else if (v instanceof MOID) {
                        sortComparator = comparators.moidComparator;
                    } else if (v instanceof Date) {
                        sortComparator = comparators.dateComparator;
                    } else if (v instanceof AxxEnum) {
                        sortComparator = comparators.axxEnumComparator;
                    } else if ( v instanceof Severity) {
                        sortComparator = comparators.comparableComparator;
                    } else if (v instanceof ByteArray) {
                        sortComparator = comparators.stringComparator;
                    } else {
                        sortComparator = comparators.lexStringComparator;
                    }

                    Collections.sort(data, sortComparator);
                    delayedSort = false;
                    return;
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Test if a cell on a certain row and column may be edited or not.
     * @param row the row index
     * @param col the column index
     * @return a boolean, which is true if editing is allowed, or otherwise false
     */
    public boolean isCellEditable(int row, int col) {
        PropertyConstraint pc = getPropertyConstraint(row, col);
        if (pc != null) {

            // Row is added
            if (isRowAdded(row) && pc.isCreatable() && pc.isEnabled()) {
                return true;
            }
            return pc.isEditable();
        } else {
            return true;
        }
    }

    /** {@inheritDoc} */
    public PropertyConstraint getPropertyConstraint(int row, int col) {
        Object id = null;
        try {
            // An out-of-range row is only logged. With a null id the column-level constraint is
            // still returned.
            id = data.get(row);
        } catch (Throwable t) {
            String msg = "The row index is out of bounds, probably due to a temporary row or  someone trying to fetch the property constraint from another thread";
            log.debug(msg, new ApplicationException(msg, t));
        }
        return getPropertyConstraint(id, col);
    }

    public PropertyConstraint getPropertyConstraint(Object rowId, String colname) {
        int colindex = getColumnIndex(colname);
        return getPropertyConstraint(rowId, colindex);
    }

    public PropertyConstraint getPropertyConstraint(Object rowId, int col) {
        // Row-level constraints take precedence over the column-level constraints map.
        Map m = rowConstraints.get(rowId);
        PropertyConstraint pc = null;
        if (col != -1) {
            String colname = getColumnName(col);
            if (m != null) {
                pc  = (PropertyConstraint) m.get(colname);
            }
            if (pc == null && constraints != null) {
                pc = (PropertyConstraint) constraints.get(colname);
            }
        }
        return pc;
    }

    /*
     * Get all edited rows
     */
    public Map getEditedRows() {
        return editedRows;
    }

    /*
     * Set new edited rows for table model
     */
    public void setEditedRows(Map editedRows) {
        this.editedRows = (HashMap) editedRows;
    }

    public void setAddedRows(Map addedRows) {
        this.addedRows = (HashMap) addedRows;
    }

    public void setDeletedRows(Map deletedRows) {
        this.deletedRows = (HashMap) deletedRows;
    }

    /** {@inheritDoc} */
    public boolean isEdited() {
        return editedRows.size() > 0;
    }

    public boolean isRowEdited(int row) {
        if (row < data.size()) {
            return editedRows.containsKey(data.get(row));
        }
        return false;
    }

    public boolean isRowEdited(Map row) {
        return editedRows.containsKey(row);
    }

    public void clearMarkedRows() {
        editedRows.clear();
        addedRows.clear();
        deletedRows.clear();
        fireTableDataChanged();
    }

    private void clearEditedData(int row) {
        if (isRowEdited(row)) {
            editedRows.remove(data.get(row));
        }
    }

    private void clearEditedData(Map row) {
        if (isRowEdited(row)) {
            editedRows.remove(row);
        }
    }

    private void clearDeletedData(int row) {
        if (isRowDeleted(row)) {
            deletedRows.remove(data.get(row));
        }
    }

    private void clearDeletedData(Map row) {
        if (isRowDeleted(row)) {
            deletedRows.remove(row);
        }
    }

    private void clearAddedData(int row) {
        if (isRowAdded(row)) {
            addedRows.remove(data.get(row));
        }
    }

    private void clearAddedData(Map row) {
        addedRows.remove(row);
    }

    /**
     * Clears the Edited/Deleted/Added overhead data on the row,.
     * @param row the row to clear data for
     */
    public void clearAllDataOverhead(int row) {
        clearEditedData(row);
        clearDeletedData(row);
        clearAddedData(row);
    }

    /**
     * Clears the Edited/Deleted/Added overhead data on the row,.
     * @param row the row to clear data for
     */
    public void clearAllDataOverhead(Map row) {
        clearEditedData(row);
        clearDeletedData(row);
        clearAddedData(row);
    }

    public void markRowAsDeleted(int row, boolean deleted) {
        if (deleted) {
            deletedRows.put(data.get(row), data.get(row));
        } else {
            deletedRows.remove(data.get(row));
        }
        fireTableDataChanged();
    }

    public void markRowAsEdited(int row, boolean deleted) {
        if (deleted) {
            editedRows.put(data.get(row), data.get(row));
        } else {
            editedRows.remove(data.get(row));
        }
        fireTableDataChanged();
    }

    public void markRowAsEdited(int row, int column, Object value) {
        markRowAsEdited(row, getColumnName(column), value);
    }

    public void markRowAsEdited(int row, String columnId, Object value) {
        // Mark row as edited
        Map m = getRow(row);
        // Check if the row is already edited
        Map columnMap = (Map) editedRows.get(m);
        // No, then create it

        if (columnMap == null) {
            columnMap = new HashMap();
            editedRows.put(m, columnMap);
        }
        // Push columnId and new value
        columnMap.put(columnId, value);

        // Tell JTable our cell is changed
        fireTableCellUpdated(row, getColumnIndex(columnId));
    }

    public boolean isRowDeleted(Map row) {
        return deletedRows.containsKey(row);
    }

    public boolean isRowAdded(Map row) {
        return addedRows.containsKey(row);
    }

    public boolean hasDeletedRows() {
        return deletedRows.size()>0;
    }

    /*
     * Get a reference to the deleted rows
     */
    public Map getDeletedRows() {
        return deletedRows;
    }

    /*
     * Get a reference to the added rows
     */
    public Map getAddedRows() {
        return addedRows;
    }

    /**
     * Tests all edited rows and removes those rows that have no
     * edited columns
     */
    public void removeEmptyEditedRows() {
        ArrayList list = new ArrayList();
        Iterator iter = editedRows.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Map edited = (Map) editedRows.get(key);
            if (edited.size() == 0) {
                list.add(key);
            }
        }
        int num = list.size();
        for (int i=0; i < num; i++) {
            editedRows.remove(list.get(i));
        }
    }

    public boolean hasEditedRows() {
        return editedRows.size()>0;
    }

    public boolean hasChanges() {
        return hasAddedRows() || hasDeletedRows() || hasEditedRows();
    }

    public boolean hasAddedRows() {
        return addedRows.size()>0;
    }

    public boolean isRowAdded(int row) {
        if (row < data.size()) {
            return addedRows.containsKey(data.get(row));
        }
        return false;
    }

    public boolean isRowDeleted(int row) {
        if (row < data.size()) {
            return deletedRows.containsKey(data.get(row));
        }
        return false;
    }

    /**
     * Returns the values for the provided column id in an array.
     * @param name the column/property name to get the values for
     * @return the values as an array
     */
    public Object[] getColumnArray(String name) {
        int col = getColumnIndex(name);
        Object[] values = new Object[getRowCount()];
        if (col > -1) {
            for (int i=0; i<values.length; i++) {
                values[i] = getValueAt(i, col);
            }
        }
        return values;
    }

    /**
     *  The Rows and Table names can't contain spaces
     */
    public Element getDOM(Document document, String tag) {
        Element root = null;
        try {
            int rows = getRowCount();
            // Spaces become underscores because XML element names cannot contain them.
            tag = tag.replace(' ', '_');
            root = document.createElement(tag);
            for (int i=0; i<rows; i++) {
                Element rowElement = document.createElement(ROW);
                root.appendChild(rowElement);
                Map row = this.getRow(i);
                Iterator iter = row.keySet().iterator();
                while (iter.hasNext()) {
                    // The value is looked up under the original key, and the key is then renamed
                    // so spaces become underscores.
                    String name = (String)iter.next();
                    String key = name.replace(' ', '_');

                    Object value = row.get(name);
                    String cls = value != null ? value.getClass().getName() : "";
                    // Exceptions are stored with their stack trace
                    if (value instanceof Throwable) {
                        StringWriter out = new StringWriter();
                        PrintWriter io = new PrintWriter(out, true);
                        ((Throwable) value).printStackTrace(io);
                        value = out.getBuffer().toString();
                        out.close();
                    }
                    Element cell = document.createElement(CELL);
                    cell.setAttribute(KEY, key);
                    cell.setAttribute(TYPE, cls);
                    if (value != null) {
                        String sval = null;
                        if (value instanceof AxxEnum) {
                            sval = String.valueOf(((AxxEnum) value).value());
                        } else if (value instanceof Date) {
                            sval = String.valueOf(((Date)value).getTime());
                        } else {
                            sval = value.toString();
                        }
                        if (sval != null) {
                            cell.appendChild(document.createTextNode(sval));
                        }
                    }
                    rowElement.appendChild(cell);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return root;
    }

    public void readXML(String tag, InputStream is) throws Exception {
        DefaultXmlParser parser = new DefaultXmlParser();
        // Existing rows are cleared before parsing, so the handler fills an empty model.
        removeAll();
        parser.addHandler(getXmlHandler(tag));
        parser.parseDocument(is);
    }


    public void readXML(String tag, String file) throws Exception {
        DefaultXmlParser parser = new DefaultXmlParser();
        removeAll();
        parser.addHandler(getXmlHandler(tag));
        parser.parseDocument(file);
    }

    public void readXML(String tag, String file, ISAXParser simpleSAXParser) throws Exception {
        DefaultXmlParser parser = new DefaultXmlParser();
        removeAll();
        parser.addHandler(getXmlHandler(tag));
        parser.parseDocument(simpleSAXParser, file);
    }

    public XmlTagHandler getXmlHandler(String tag) {
        return new XmlTableHandler(tag, this);
    }

    /**
     * Clones the table model to a new instance.
     * @return a copy of the original table model
     */
    public Object clone() {

        try {
            AxxTableModel model = (AxxTableModel) super.clone();
            // Monitoring stays off while rows are copied; it is turned on at the end so later
            // changes in the clone are tracked.
            model.setMonitorAdd(false);

            // Row vectors and marker maps are rebuilt so the clone shares no row maps with this
            // model. Rows are copied into new OrderedMaps.
            model.data = new Vector();
            model.hiddenData = new Vector();
            model.addedRows  = new HashMap();
            model.editedRows = new HashMap();
            model.deletedRows = new HashMap();

            Iterator<Map> iter = data.iterator();
            while (iter.hasNext()) {
                Map row = iter.next();
                Map newRow = new OrderedMap(row);

                // Add monitoring is turned on only while adding a row that was marked added here,
                // so the clone marks the same rows as added.
                if(isRowAdded(row)){
                    model.setMonitorAdd(true);
                }
                model.add(newRow);

                if (isRowDeleted(row)) {
                    model.markRowAsDeleted(indexOf(newRow), true);
                } else if (isRowEdited(row)) {
                    Map editedRow = (Map) editedRows.get(row);

                    Iterator iter2 = editedRow.keySet().iterator();
                    while (iter2.hasNext()) {
                        iter2.next();
                    }
                }
                model.setMonitorAdd(false);
            }
            // Enable clones to monitor further actions
            model.setMonitorAdd(true);

            return model;

        } catch (CloneNotSupportedException e) {
            return new AxxTableModel();
        }
    }

    /** {@inheritDoc} */
    public void setConstraints(Map constraints) {
        this.constraints = constraints;
    }

    /** {@inheritDoc} */
    public Map getConstraints() {
        return constraints;
    }

    /** {@inheritDoc} */
    public Map getConstraints(Object rowId) {
        if (rowId instanceof Integer) {
            // An Integer id is taken as a row index and turned into that row's "Id" value before
            // lookup.
            rowId = getRow(((Integer)rowId).intValue()).get("Id");
        }
        Map m = rowConstraints.get(rowId);
        return m != null ? m : getConstraints();
    }

    /**
     * Set the constraint for a property on a specific row.
     * @param id the row id
     * @param propertyName the name of the property to apply the constraint for
     * @param pc the property constraint instance
     */
    public void setRowConstraints(Object id, String propertyName, PropertyConstraint pc) {
        Map m = rowConstraints.get(id);
        if (m == null) {
            m = new OrderedMap();
        }
        m.put(propertyName, pc);
        // The id may be a row map or any other row id, such as a MOID or an Integer.
        rowConstraints.put(id, m);
    }


    /*
     * Get refernece to the table model tag
     */
    public String getTag() {
        return tag;
    }

    /*
     * Set reference to the table model tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Searches the table model rows for a row equal to the given map.
     * @param map the row to find
     * @return the position of the row or -1 if the row does not exists in the table model
     */
    public int indexOfEqualMap(Map map) {
        int num = data.size();
        for (int i=0; i < num; i++) {
            Map row= this.getRow(i);
            if (row.equals(map)) {
                return i;
            }
        }
        return -1;
    }

    public void merge(AxxTableModel model) {
        int num = model.getRowCount();
        boolean wasMonitoring = isMonitoringAdd();
        // An empty table is filled from the other model without marking rows as added. Otherwise
        // rows missing from the other model are removed, and differing rows at the same index are
        // inserted and marked added.
        if (getRowCount() == 0) {
            // Table is empty
            setMonitorAdd(false);
            for (int i=0; i<num; i++) {
                this.add(model.getRow(i));
            }
        } else {
            // Remove rows no longer existing
            for (int i=0; i<data.size(); i++) {
                Map row1 = getRow(i);
                if (model.indexOfEqualMap(row1) == -1) {
                    // The index is stepped back after a removal so the row that moved into this
                    // slot is checked next.
                    removeRow(i--);
                }
            }

            for (int i=0; i<num; i++) {
                Map row1 = i < getRowCount() ? getRow(i) : null;
                Map row2 = model.getRow(i);
                if (!row2.equals(row1)) {
                    data.add(i, row2);
                    hiddenData.add(i, getHiddenData(row2));
                    fireTableRowsInserted(i, i);
                    addedRows.put(row2, null);
                }
            }
        }
        setMonitorAdd(wasMonitoring);
    }

    public synchronized boolean isMonitoringAdd() {
        return monitorAdd;
    }

    /**
     * Only the properties that are valid for a filter is added to the table.
     * @param filter
     */
    public void setFilter(Filter filter){
        this.filter = filter;
    }

    public Map addTemporaryRow() {
        return addTemporaryRow(getConstraints(), filter);
    }

    public Map addTemporaryRow(String[] autoId) {
        return addTemporaryRow(getConstraints(), filter, autoId);
    }

   /**
    *  Adds a new row where values are retrieved from the constraint.
    *  The filter is used for only giving the row that value which fits the filters.
    * @param constraints The row in the table consists of these constraints
    * @param filter The filter that should be used
    * @return returns a map with the new values
    */
    public Map addTemporaryRow(Map constraints, Filter filter) {
        return addTemporaryRow(constraints, filter, null);
    }

   /**
    *  Adds a new row where values are retrieved from the constraint.
    *  The filter is used for only giving the row that value which fits the filters.
    * @param constraints The row in the table consists of these constraints
    * @param filter The filter that should be used
    * @param autoId Active auto increment attributes of row to be added
    * @return returns a map with the new values
    */
    public Map addTemporaryRow(Map constraints, Filter filter, String[] autoId) {
        OrderedMap map = new OrderedMap();
         if(constraints != null){
             Iterator iter = constraints.keySet().iterator();
             while(iter.hasNext()){
                 String columnId = (String)iter.next();
                 PropertyConstraint pc = null;
                 // Columns the filter rejects get no value in the temporary row. Each kept value
                 // comes from its column constraint.
                 if(filter != null && !filter.isValid(columnId)){
                     continue;
                 }
                 if((pc = (PropertyConstraint)constraints.get(columnId)) != null){
                     Object value = PropertyConstraint.getConstraintValue(pc);
                     map.put(columnId, value);
                 }
             }
            this.addLast(map, autoId);

        } else {
            log.error("Missing constraints. Unable to add row!");
         }
         return map;
    }

    public void setRowFilterColumn(String col) {
        this.col = col;
    }

    public void setRowFilterExpression(String expr) {
        this.expr = expr;
    }

    public void filterRows() {
        if (filtered == null) {
            filtered = new ArrayList();
        }
        // Rows filtered earlier are put back before a new filter runs, so filters do not stack.
        removeRowFilter();
        if (expr == null || expr.equals("")) {
            return;
        }

        String find = expr;
        Map[] rows = getRows();
        // The expression works as a simple wildcard. Dots are literal and * matches anything.
        // Without a * it is a prefix match. Example: "ab.c" becomes "ab\.c.*".
        find = StringUtil.replace(expr, ".", "\\.");
        if (find.indexOf('*') == -1) {
            find += ".*";
        } else {
            find = StringUtil.replace(find, "*", ".*");
        }
        try {
            pattern = Pattern.compile(find, Pattern.CASE_INSENSITIVE);
            for (int i=0; i < rows.length; i++) {
                Object cellValue = rows[i].get(col);
                String c = cellValue != null ? cellValue.toString() : null;
                // Rows with a null value in the filter column are always kept.
                if (c != null) {
                    Matcher matcher = pattern.matcher(c);
                    if (!matcher.matches()) {
                        removeRow(rows[i]);
                        filtered.add(rows[i]);
                    }
                }
            }
        } catch (PatternSyntaxException t) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public void removeRowFilter() {
        int num = filtered.size();
        for (int i=0; i < num; i++) {
            this.add((Map) filtered.get(i));
        }
        filtered.clear();
    }


    public ArrayList getUniqueColumnValues(String column) {
        ArrayList list = new ArrayList();
        int whereColumn = getColumnIndex(column);
        for (int i=0; i < data.size(); i++) {
            Object o = getValueAt(i, whereColumn);

            for (Iterator j = list.iterator(); j.hasNext();) {
                Object o2 = j.next();
                if (o2.equals(o)) {
                    o = null;
                    break;
                }
            }
            if (o != null) {
                list.add(o);
            }
        }
        // Since filtered rows are not incl. in the row data we have them here
        if (filtered != null) {
            for (int i=0; i < filtered.size(); i++) {
                String key = null;
                if (whereColumn < columns.size()) {
                    key = (String) columns.elementAt(whereColumn);
                }
                if (key != null) {
                    Object o = ((Map) filtered.get(i)).get(key);
                    for (Iterator j = list.iterator(); j.hasNext();) {
                        Object o2 = j.next();
                        if (o2.equals(o)) {
                            o = null;
                            break;
                        }
                    }
                    if (o != null) {
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    // IContextProvider
    public Object[] getContexts() {
        Vector v = new Vector(data);
        v.addAll(hiddenData);
        return v.toArray();
    }

    public Object getValue(Object context, String id) {
        Object val = ((Map)context).get(id);
        // A missing Id is replaced by the row's position among the visible rows, then the hidden
        // ones.
        if (id.equals(AxxTableModel.ID) && val == null) {
            Object[] rows = getContexts();
            for (int i=0; i < rows.length; i++) {
                if (rows[i].equals(context)) {
                    return new Integer(i);
                }
            }
        }
        return val;
    }

    public MOID getMOID(Object context) {
        return (MOID) ((Map)context).get(AxxTableModel.ID);
    }

    public void markAllAsEdited(){
    	int num = getRowCount();
        for (int i=0; i < num; i++) {
            Map row = this.getRow(i);
            Iterator<String> iter = row.keySet().iterator();
            while(iter.hasNext()){
            	String column = iter.next();
            	// Marks every editable column of every row as edited, using each column's current
            	// value.
            	PropertyConstraint pc = (PropertyConstraint)constraints.get(column);
            	if(pc.isEditable()){
                    Object value = row.get(column);
                	markRowAsEdited(i, column, value);
            	}
            }
        }
    }
}
