package no.dravivio.mgt;

import java.util.Map;

/**
 * Transforms an AttributeList that has been returned from the device before it is put in the MBean.
 * This can be used by the ManagedResource to transform values of native enumerations or string
 * values into some standard value that is independent of the device type. 
 * 
 * You should also implement the ManagedResourceMappingAware interface in the managed resource
 * class.
 * 
 * @see no.dravivio.mgt.ManagedResourceMappingAware
 */
@Deprecated
public interface MappingTransformer {

	/**
	 * Returns the attributes transformed using the entry prepared by createEntry for the table.
	 * Whether the input list is changed or copied depends on the implementation.
	 */
	public AttributeList transform( MappingTransformerEntry info, AttributeList attributes );
	
	/**
	 * @param table
	 * @param attrTypeMap
	 * @return an entry with pre-processed data that makes it possible to transform the contents of 
	 * a table (compare index) quickly. 
	 */
	public MappingTransformerEntry createEntry( String table, Map attrTypeMap );
	
}
