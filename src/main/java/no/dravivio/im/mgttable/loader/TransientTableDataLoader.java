package no.dravivio.im.mgttable.loader;

import no.dravivio.common.AxxIterator;
import no.dravivio.im.mgttable.DynamicTransientTable;
import no.dravivio.mgt.MOID;

import org.apache.commons.collections.Closure;

/**
 * Interface for handling the data load for a {@link DynamicTransientTable}.
 * <p> 
 * <code>load</code> is called to load the actual data.
 */
public interface TransientTableDataLoader {
    
	/**
     * Loads the data from the table.
     * 
     * @param keyCols The columns to load.
     * @return The table rows.
     */
    AxxIterator load(String[] keyCols);    
    
    /**
     * This method is executed on initialization of this class instance.
     * 
     * @param type The type.
     * @param source 
     * @throws IllegalArgumentException
     */
    void init(String type, MOID source) 
    	throws IllegalArgumentException;
    
    /**
     * This method is called to get a closure for the given type and MBean instance.
     * 
     * @param type
     * @param mbean
     * @return The closure. <code>Null<code> is allowed.
     */
    Closure getClosure(String type, DynamicTransientTable mbean); 
        
    
    /**
	 * Returns the type for a column for a given loader.
     * @param type The loader type.
     * @param col The column.
	 * @return The type.
	 */
    public String getColumnType(String type, String col);
}
