package no.dravivio.im.mgttable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * <p>
 * A skeletal implementation that defines a table loader for tables that uses
 * the AxxIterator pattern for returning data, and allows column selection, and
 * simple mapping.
 * </p>
 * <p>
 * This loader buffers the data in memory, and the load method will be invoked
 * when querying data from the table.
 * </p>
 * <p>
 * An implementation need to implement loadData, and optionally override the
 * methods that defines table types, if it can supply type information in its
 * specific data format.
 * </p>
 */
public abstract class SimpleLoader extends Table {
	/**
	 * Shared across all loader subclasses.
	 */
	protected static final Logger log = Logger.getLogger();

	/**
	 * Entries in types are indexed like columns; addColumn adds one entry per column, null when no
	 * type is given, and getType fills null entries from getTypeInfo.
	 */
	private List types = new ArrayList();
	private List columns = new ArrayList();
	private List rowData = new ArrayList();

	/**
	 * @param name
	 */
	public SimpleLoader(String name) {
		super(name);
	}

	/**
	 * Look up the ManagementServer service
	 * 
	 * @return the ManagementServer
	 */
	public ManagementServer getManagementServer() {
		// The lookup is repeated on every call; the result is not cached.
		return (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
	}

	/**
	 * The name of the columns.
	 * 
	 * @return the names of the columns
	 */
	public String[] getColumns() {
		return (String[]) columns.toArray(new String[columns.size()]);
	}

	/**
	 * Loads the data from the underlying source , buffer the data in an
	 * AttributeList.
	 * 
	 * @param source
	 *            the source of the data. can be null
	 */
	public void load(MOID source) {
		// Earlier rows are dropped first, so each load replaces the buffer instead of adding to
		// it.
		rowData.clear();
		AxxIterator it = loadData(source);
		int batchSize = it.getPreferredBatchSize();
		while (it.hasNext()) {
			// Reads in the iterator's preferred batch size. Each element must be an AttributeList.
			Object[] o = it.next_n(batchSize);
			for (int j = 0; j < o.length; j++) {
				AttributeList attList = (AttributeList) o[j];
				attList = normalize(attList);
				rowData.add(attList);
			}
		}
	}

	/**
	 * Reorders the attributes to match the declared columns and fills absent ones with "NA".
	 * Attributes that are not declared columns are dropped, so getValue's column index matches
	 * getName.
	 */
	private AttributeList normalize(AttributeList list) {
		AttributeList resList = new AttributeList(list.size());
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			String colName = (String) columns.get(i);
			Attribute att = list.getAttribute(colName);
			if (att == null)
				resList.add(colName, "NA");
			else
				resList.add(att);
		}
		return resList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.im.mgttable.Table#cleanUp()
	 */
	public void cleanUp() {
		super.cleanUp();
		rowData.clear();
	}

	/**
	 * Get an AxxIterator over the data that needs to be read for the table
	 * 
	 * @param source
	 *            the moid of the parent
	 * @return the AxxIterator
	 */
	public abstract AxxIterator loadData(MOID source);

	/**
	 * Get the types information for the columns, this might return an empty
	 * map. Data according to the column type is assumed to be in values.
	 * 
	 * @return this implementation will return an empty map.
	 */
	public Map getTypeInfo() {
		return new HashMap();
	}

	/**
	 * Get the column name for the specified column number (index from zero )
	 * 
	 * @param col
	 *            the specified index of the column
	 * @return the name of the column
	 */
	public String getName(int col) {
		return (String) columns.get(col);
	}

	/**
	 * Get the column type for the specified column number (index from zero ).
	 * 
	 * @param col
	 *            the specified index of the column
	 * @return the vendor specific type
	 */
	public String getType(int col) {
		// Null types are filled on use from getTypeInfo. Columns missing from
		// that map get a null type, which callers treat as VARCHAR or skip.
		if (types.contains(null)) {
			Map typeMap = getTypeInfo();
			int size = columns.size();
			for (int i = 0; i < size; i++) {
				String colName = (String) columns.get(i);
				if (types.get(i) == null)
					types.set(i, typeMap.get(colName));
			}
		}
		return (String) types.get(col);
	}

	/**
	 * Get the value of the specified cell.
	 * 
	 * @param row
	 *            the row number
	 * @param col
	 *            the column number
	 * @return the value of the specified cell
	 */
	public Object getValue(int row, int col) {
		AttributeList rowList = (AttributeList) rowData.get(row);
		Attribute att = rowList.get(col);
		Object value = att.getValue();
		// A null attribute value is returned as "", so callers never receive null from a loaded
		// cell.
		if (value == null)
			value = "";
		return value;
	}

	public int columns() {
		return columns.size();
	}

	public int rows() {
		return rowData.size();
	}

	/**
	 * Add a column to the result table
	 * 
	 * @param name
	 *            name of the column
	 * @param attr
	 *            hint for used attributes in stats view
	 * @param paths
	 *            hint for navigation path in stats view
	 * @param function
	 * @param params
	 *            hint for parameters in stats view
	 * @param type
	 *            the JDK type
	 */
	public void addColumn(String name, String attr, String[] paths,
			String function, String[] params, String type) {
		columns.add(name);
		types.add(type);
	}
}
