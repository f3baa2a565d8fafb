/*
 * Management table that shows persistent properties from storage as PersistentProperty rows.
 * getRowIterator reads property maps one at a time from getPropMap and builds a MOID for each from
 * its "AxxKey" value. It creates the row bean, ignoring creation failures, then writes the Id,
 * Property, Value, Comment and LastUpdate attributes into that bean through the server and
 * collects the same lists for the caller. getRows returns an empty array, so rows appear only
 * through getRowIterator. The remaining table operations are no-ops.
 */
package no.dravivio.coreim.sysmgt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

public class PersistentPropTable extends DefaultMo
implements PersistentPropTableMBean
{
    private static final long serialVersionUID = 1795811217712436001L;

    public PersistentPropTable()
    {
    }

    public AxxIterator getRowIterator(String[] attributeNames, boolean allAttributes) {
      throw new AxxRuntimeException("getRowIterator not implemented!");
    }

    public AxxIterator getRowIterator(String[] columns) {
        List rowLists = new ArrayList();

        ManagementServer server = context.getManagementServer();
        RID rid = moid.getResourceId();
        // getPropMap wraps storage failures in ApplicationException, which propagates to the
        // caller instead of giving an empty table.
        AxxIterator it = getPropMap();
        while (it.hasNext() )
        {
        	// Asks for a batch of at most one map; the inner loop handles whatever length comes
        	// back.
        	Object[] values = it.next_n(1);
        	for (int i = 0; i < values.length; i++) {
        		Map propMap = (Map)values[i];
	            // The property key serves both as the row's instance id and as its Property
	            // attribute.
	            MOID row = new MOID(getRowClassname(), (String)propMap.get("AxxKey"), rid);
	            try
	            {
	                // Repeat listings hit existing rows; that exception is swallowed and the bean
	                // is reused.
	                context.getManagementServer().create(row, null, null);
	            }
	            catch (Exception e)
	            {
	                // not possible to create instance
	            }

	            MoAttributeList rowList = new MoAttributeList(row);
	            // Keys missing from the map come through as null attribute values, because Map.get
	            // returns null.
	            rowList.add("Id", row);
	            rowList.add("Property", propMap.get("AxxKey"));
	            rowList.add("Value", propMap.get("AxxValue"));
	            rowList.add("Comment", propMap.get("AxxComment"));
	            rowList.add("LastUpdate", propMap.get("LastUpdate"));

	            try {
	                // Pushes the values into the row bean, so later reads of that MOID return what
	                // was loaded here; a failure aborts the whole listing.
	                server.setAttributes(row, rowList);
				} catch (Exception e) {
					throw new ApplicationException("Could not load Persistent Properties", e);
				}
	            // add row to list
	            rowLists.add(rowList);
        	}
        }
        // Closed only after every map has been consumed.
        it.close();
        return new AxxIteratorWrapper(rowLists);
    }

/**
     * Get moids of the rows in the table
     */
    public MOID[] getRows()
    {
        // An empty array, so callers that go through getRows see no rows.
        return new MOID[0];
    }

    public AxxIterator getPropMap() {
		try {
			Storage storage = (Storage) Storage.getInstance();
			// Yields maps carrying the AxxKey, AxxValue, AxxComment and LastUpdate keys read by
			// getRowIterator.
			return storage.getPersistentProperties();
		} catch (Exception e) {
			throw new ApplicationException("Query 'select * from sys_prop' could not be executed", e);
		}
	}

	public AxxIterator getAttributes( String[] attribute_names )
    {
    	return null;
    }

    public MOID addRow( AttributeList moList ) throws MBeanException, OperationException
    {
    	return null;
    }

    public AxxIterator addRows( AttributeList[] moList ) throws MBeanException, OperationException
    {
    	return null;
    }

    public void deleteRow( MOID moid ) throws MBeanException, OperationException
    {
    }

    public AxxIterator deleteRows( MOIDList moidList ) throws MBeanException, OperationException
    {
    	return EmptyIterator.getInstance();
    }

    public AxxIterator editRows( MoAttributeList[] list ) throws MBeanException, OperationException
    {
    	return null;
    }

    public int getBatchSize()
    {
    	return 0;
    }

    public void clear() throws MBeanException, OperationException
    {
    }

    public int getAccess()
    {
    	return 0;
    }

    public String getRowClassname()
    {
        // The class the server creates for each row in getRowIterator.
        return PersistentProperty.class.getName();
    }

    public AxxIntConstraint getRowsConstraint()
    {
    	return null;
    }

    public Map getDefaultValues()
    {
    	return null;
    }

}
