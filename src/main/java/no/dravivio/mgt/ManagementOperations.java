package no.dravivio.mgt;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.query.QueryPath;

/**
 * Operations the management server performs on MBeans across resources. The MO_ constants and
 * OperationType name the same five kinds of operation.
 */
public interface ManagementOperations {

	public static final int MO_GET = 1;
	public static final int MO_SET = 2;
	public static final int MO_CREATE = 3;
	public static final int MO_DELETE = 4;
	public static final int MO_INVOKE = 5;
	
	public static enum OperationType {
		GET,
		SET,
		CREATE,
		DELETE,
		INVOKE
	};
	
	public Object invoke( MOID axxObj, String operationName, Object[] params, String[] signature ) 
		throws OperationException, MBeanException;

	public Object getAttribute( MOID axxObj, String attributeName ) 
		throws OperationException, MBeanException;

	public void setAttribute( MOID axxObj, Attribute attribute ) 
		throws OperationException, MBeanException;

	/**
	 * @throws MBeanException A general exception for MBeans
	 */
	public AttributeList getAttributes( MOID axxObj, String[] attributes ) 
		throws OperationException, MBeanException;
	
	/**
	 * @throws MBeanException A general exception for MBeans
	 */
	public void setAttributes( MOID axxObj, AttributeList attrList ) 
		throws OperationException, MBeanException;

	/**
	 * 
	 * @param query
	 * @return a moid list with all managed resource mbeans specified by a query 
	 */
	public MOIDList queryMBeans( QueryPath query );

	/**
	 * @return a moid list with all mbeans of the given managed resource
	 */
	public MOIDList queryMBeans( MOID moid );
	
	/**
	 * Returns the MBeans under moid that match query, as an iterator.
	 */
	public AxxIterator queryMBeans( MOID moid, QueryExp query );
	
	/**
	 * 
	 * @param parentObj A parent MOID.
	 * @param values values of the attributes to create with
	 * @param attributes attributes to create with
	 * @return  objid the created MBean
	 */
	public MOID create( MOID parentObj, Object[] values, String[] attributes ) 
		throws OperationException, MBeanException;
	
	/**
	 * @param axxObj the object to delete
	 */
	public void delete( MOID axxObj ) 
		throws OperationException;

	/**
	 * @return The type of equipment (AXXAP, GBMAM etc) given a specific ResourceID
	 */
	public String getEquipmentType( RID rid );

	/**
	 * @param batch
	 * @return A result containing any return values in the batch
	 */
	public Batch executeBatch( Batch batch );
	
}
