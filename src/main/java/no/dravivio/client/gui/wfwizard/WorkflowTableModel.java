package no.dravivio.client.gui.wfwizard;

import java.util.ArrayList;
import java.util.Map;

import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

/**
 * A table model that syncs its data with a backend IM and uses IMs to set and
 * get data.
 */
public class WorkflowTableModel extends AxxTableModel
{
    /**
     * Column and attribute name holding each row's MOID.
     */
    public static final String ID = "Id";
    
    /**
     * Number of rows pulled from the iterator per next_n call; changeable through setBatchSize.
     */
    protected int BATCH_SIZE = 10;
    
    protected WFEngine mgr;
    protected String tableId;
    protected Filter filter;
    protected Object context;
    protected boolean addRefetch;
    
    /**Creates a workflow table model using a specified management object and the ID
     * of a table to set and get data for.
     * @param mgr the workflow engine.
     * @param tableId the ID of the table.
     * @param filter the filter for attribute names, or null to accept all.
     */
    public WorkflowTableModel(WFEngine mgr, String tableId, Filter filter)
    {
        this.mgr = mgr;
        this.tableId = tableId;
        this.filter = filter;
    }
    
    /**
     * Adds data to the table. The data is fetched from an AxxIterator.
     * 
     * @param iterator the iterator containing the data.
     */
    public void add(AxxIterator iterator)
    {
        if (iterator != null)
        {
            // Add monitoring is off during the bulk load and on again only if no exception escapes
            // the loop.
            setMonitorAdd(false);
            while (iterator.hasNext())
            {
                Object[] array = iterator.next_n(BATCH_SIZE);
                if (array != null)
                {
                    for (int i = 0; i < array.length; i++)
                    {
                        add((AttributeList)array[i]);
                    }
                }
            }
            setMonitorAdd(true);
        }
    }

    /**
     * Adds data to the table. The data is fetched from an attribute list. Only the first
     * level of the attribute list is read.
     * 
     * @param list the attribute list to read data from.
     */
    public void add(AttributeList list)
    {
        OrderedMap row = new OrderedMap();
        for (int i = 0; i < list.size(); i++)
        {
            Attribute attr = list.getAttribute(i);
            String name = attr.getName();
            Object value = attr.getValue();
            // A null filter accepts every attribute name.
            if (filter == null || filter.isValid(name))
            {
                if (value instanceof MOID)
                {
                    // MOID values are wrapped for display; refetch stores values unwrapped.
                    row.put(name, GUIMOID.getInstance((MOID)value));
                }
                else
                {
                    row.put(name, value);
                }
            }
        }
        // Rows with no attributes left after filtering are not added.
        if (!row.isEmpty())
        {
            add(row);
        }
    }
    
    /**
     * Used internally to set values in the model. This method only calls setValueAt
     * in superclass.
     * 
     * @param value the value.
     * @param columnId the ID of the column.
     * @param row the index of the row.
     * @return true if a cell was edited, otherwise false (if data was not changed).
     */
    public boolean setValueAtBypass(Object value, String columnId, int row)
    {
        // Changes only the local model without calling the engine.
        return super.setValueAt(value, columnId, row);
    }
    
    /**
     * Sets a value in the table model and sends the new value to the backend through
     * the workflow manager.
     * 
     * @param value the value to set.
     * @param columnId the column to edit.
     * @param row the row to edit.
     */
    public boolean setValueAt(Object value, String columnId, int row)
    {
        // The backend gets the row's MOID plus the single changed column; an engine failure is
        // only logged and the local cell is still changed.
        if (mgr != null)
        {
            Map map = getRow(row);
            MOID id = (MOID)map.get(ID);
            
            AttributeList list = new AttributeList(2);
            list.add(new Attribute(ID, id));
            list.add(new Attribute(columnId, value));
            
            try
            {
                if (context != null)
                {
                    mgr.set(context, tableId, list);
                }
                else
                {
                    mgr.set(tableId, list);
                }
            }
            catch (Throwable t)
            {
                String msg = "Unable to set attribute " + columnId + " with value " + value;
                Logger.getLogger().error(msg, t);
            }
        }
        return super.setValueAt(value, columnId, row);
    }
    
    /**
     * Adds a new empty row to the table. Workflow Management Object creates the object
     * immediately and gives the data map an Id property.
     * 
     * @return the new row that was created.
     */
    public Map addTemporaryRow(Map constraints, Filter filter)
    {
        // The temporary row is created locally first; if the engine create fails, the row stays
        // but has no Id.
        Map row = super.addTemporaryRow(constraints, filter);
        AttributeList list = ConvUtil.toAttributeList(row);
        try
        {
            MOID moid = (MOID)mgr.create(tableId, list);
            row.put(ID, GUIMOID.getInstance(moid));
            if (addRefetch)
            {
                refetch(moid, null);
            }
        }
        catch (Throwable t)
        {
            String msg = "Unable to create new item";
            Logger.getLogger().error(msg, t);
        }
        return row;
    }
    
    /**
     * Marks a row as deleted. This handles all rows, both old and new rows.
     * 
     * @param row the row to mark.
     * @param deleted true of the row should be marked as deleted, otherwise false.
     */
    public void markRowAsDeleted(int row, boolean deleted)
    {
        // The MOID is read before the superclass marks the row.
        MOID moid = (MOID)getRow(row).get(ID);
        super.markRowAsDeleted(row, deleted);
        try
        {
            // The engine delete is called whether deleted is true or false.
            mgr.delete(tableId, moid);
        }
        catch (Throwable t)
        {
            String msg = "Unable to delete item " + moid;
            Logger.getLogger().error(msg, t);
        }
    }
    
    public void setRefetchOnAdd(boolean refetch)
    {
        this.addRefetch = refetch;
    }
    
    /**
     * Re-load the table from the backend engine.
     */
    public void fetch()
    {
        AxxIterator iter = null;
        try
        {
            // The table is cleared before loading, so a failed fetch leaves it empty.
            removeAll();
            iter = (AxxIterator)mgr.get(context, tableId);
            add(iter);
        }
        catch (Throwable t)
        {
            String msg = "Unable to load data for table " + tableId;
            Logger.getLogger().error(msg, t);
        }
        finally
        {
            if (iter != null)
            {
                // The iterator is closed on both success and failure.
                iter.close();
            }
        }
    }
    
    /**
     * Refetches the data for a specified row in the table. This method finds the correct
     * row to update by looking for the Id property. Then it will replace all attributes,
     * except for the Id property and the ignored attributes.
     * 
     * @param moid the Id of the object to re-fetch.
     * @param ignore  a List consisting of attribute and collection IDs to ignore.
     */
    public void refetch(MOID moid, ArrayList ignore)
    {
        if(ignore == null)
        {
            ignore = new ArrayList();
        }
        
        // Id is always ignored so a row's key is never overwritten; a passed-in list is changed by
        // this.
        if(!ignore.contains(ID))
        {
            ignore.add(ID);
        }
        
        AxxIterator iterator = null;
        try
        {
            // Reads the whole table and scans it for the one matching object.
            iterator = (AxxIterator)mgr.get(context, tableId);
            if (iterator != null)
            {
                while(iterator.hasNext())
                {
                    Object[] array = iterator.next_n(BATCH_SIZE);
                    if (array != null)
                    {
                        for (int i = 0; i < array.length; i++)
                        {
                            AttributeList al = (AttributeList)array[i];
                            MOID rowMoid = (MOID)al.getValue(ID);
                            
                            if(moid.equals(rowMoid))
                            {                            
                                // The returned index is not used.
                                getColumnIndex(ID);
                                int row = -1;
                                int cnt = getRowCount();
                                for (row = 0; row < cnt; row++)
                                {
                                    Map m = getRow(row);
                                    MOID modelRowMoid = (MOID)m.get(ID);

                                    // A row without an Id makes this throw, which the catch below
                                    // logs.
                                    if(modelRowMoid.equals(moid))
                                    {
                                        for (int a = 0; a < al.size(); a++)
                                        {
                                            Attribute att = al.getAttribute(a);
                                            if(!ignore.contains(att.getName()))
                                            {
                                                 m.put(att.getName(), att.getValue());
                                            }
                                        }
                                        
                                       fireTableRowsUpdated(row, row);
                                       break;
                                    }
                                }
                                
                                // Stops the scan of the current batch only; later batches are
                                // still read from the iterator.
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            String msg = "Unable to load data for table " + tableId;
            Logger.getLogger().error(msg, t);
        }
        finally
        {
            if (iterator != null)
            {
                iterator.close();
            }
        }        
    }
    
    /**
     * Sets the context to use when communicating with the IM.
     * 
     * @param context the context.
     */
    public void setContext(Object context)
    {
        this.context = context;
    }
    
    /**Sets the number of objects to fetch in a single iteration.
     * 
     * @param size the batch size to fetch.
     */
    public void setBatchSize(int size)
    {
        BATCH_SIZE = size;
    }

    /**
     * Marks a row as added.
     * @param row the index of the row.
     * @param column the column to mark as edited.
     */
    public void markRowAsAdded(int row, String column)
    {
        if (row > -1)
        {
            Map data = getRow(row);
            markRowAsEdited(row, column, null);
            Map m = getAddedRows();
            // The row map itself is the key in the added-rows map.
            m.put(data, null);
        }
        
    }  
    
}
