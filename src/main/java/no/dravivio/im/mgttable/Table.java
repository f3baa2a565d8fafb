package no.dravivio.im.mgttable;

import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.MOID;

/**
 * <p>
 * Abstract class which should be implemented in order to inject data from any
 * external (non mgt) database or any other program object
 * </p>
 * <p>
 * The implementing class is responsible for buffering the data from the
 * underlying external object. Upon closing of the MgtConnection the buffered
 * data is dropped.
 * </p>
 */
public abstract class Table implements ICleanUp {
	/**
	 * Detailed tables become one SQL column per table column. Generic tables become NAME/VALUE
	 * rows. Detailed is the default.
	 */
	public static final int MODE_DETAILED = 0;
	public static final int MODE_GENERIC = 1;

	private int mode = MODE_DETAILED;
	private String name = null;
	private String tblPath = null;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            the table name
	 */
	public Table(String name) {
		this.name = name;
	}

	/**
	 * Access the name of the table.
	 * 
	 * @return the table name
	 */
	public String getTableName() {
		return name;
	}

	/**
	 * Get the mode of the table
	 * 
	 * @return the mode of the table
	 */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String toString() {
		return "Table[name=" + name + "]";
	}

	/**
	 * Set the parent mgt. path for this table
	 * 
	 * @param tblPath
	 *            the parent mgt path
	 */
	public void setTablePath(String tblPath) {
		this.tblPath = tblPath;
	}

	public String getTablePath() {
		return tblPath;
	}

	/**
	 * Load the table data from source. This may be overridden for concrete
	 * table instances. The source is the moid for the parent object.
	 * 
	 * @param source
	 */
	public void load(MOID source) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see no.dravivio.common.ICleanUp#cleanUp()
	 */
	public void cleanUp() {

	}

	/**
	 * Get the column name for the specified column number (index from zero )
	 * 
	 * @param col
	 *            the specified index of the column
	 * @return the name of the column
	 */
	public abstract String getName(int col);

	/**
	 * Get the column type for the specified column number (index from zero )
	 * 
	 * @param col
	 *            the specified index of the column
	 * @return the vendor specific type
	 */
	public abstract String getType(int col);

	/**
	 * Get the value associated with the specified cell in the table. Note this
	 * is not name/value lookup, but simple matrix lookup.
	 * 
	 * @param row
	 *            the row number
	 * @param col
	 *            the column number
	 * @return the value for the row and col number.
	 */
	public abstract Object getValue(int row, int col);

	/**
	 * Get the table columns
	 * 
	 * @return the table size in columns
	 */
	public abstract int columns();

	/**
	 * Get the table rows
	 * 
	 * @return the table size in rows
	 */
	public abstract int rows();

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
	public abstract void addColumn(String name, String attr, String[] paths,
			String function, String[] params, String type);

}
