package no.dravivio.mgt;

import java.util.List;
import java.util.Properties;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.relation.RelationServiceDB;

/**
 * The operations one managed resource, such as one equipment connection, offers on its MBeans,
 * together with its lifecycle and databases.
 */
public interface ManagedResource
{
	/**
	 * Returns the constraint repository for this ManagedResource
	 *
	 * @return  ConstraintRepository
	 */
	public ConstraintRepository getConstraintRepository();

	/**
	 * Returns the Axxess type of this ManagedResource. This is something like AXXAP,
	 * AxxessProduct or GBMAM. Called type instead of productType to avoid collision with
	 * ManagedElement.
	 *
	 * @return String Axxess type of this ManagedResource
	 */
	public String getEquipmentType();

	/**
	 * Returns the Axxess type version of this ManagedResource. This is something like 4.7.4,
	 * 6.4.0 or GBMAM6.3.0. The ManagedResource implementation is required to give this as input
	 * to the factory that makes the ManagedResource.
	 *
	 * @return String Axxess type version of this ManagedResource
	 */
	public String getEquipmentTypeVersion();
	
	/**
	 * Returns dynamic label for managed resource. The userlabel is used to allow human to reference the resource.
	 *
	 * @return String
	 */
	public String getUserLabel();
	
	
	/**
	 * Set the ManagedResource userlabel.
	 *
	 * @param label  Set a new ManagedResource userlabel.
	 */
	public void setUserLabel( String label );

	//****************************************************************************
	//Lifecycle
	//***************************************************************************

	/**
	 * Sets the management server to startup mode, ie
	 * registers the ManagedResource with the JMX MBeanServer, calls the resource for
	 * the executable sources and relation to itself.
	 *
	 */
	public void startup();

	/**
	 * Sets the management server to shutdown mode,  ie
	 * unregisters the ManagedResource, executable sources and
	 * relation to itself from the Axxess MBeanServer.
	 *
	 */
	public void shutdown( boolean deleteAllSourceInDb );

	/**
	 * Adds the specified listener to the list of objects that will be notified when
	 * the ManagedResource goes down(shutdown)
	 *
	 * @param listener    listener to be added
	 *
	 * @see	ShutdownListener
	 */
	public void addShutdownListener( ShutdownListener listener );

	/**
	 * Removes the specified shutdown listener
	 *
	 * @param listener    listener to be removed
	 */
	public void removeShutdownListener( ShutdownListener listener );

	/**
	 * Returns the value of the attribute attributeName of the
	 * specified object
	 *
	 * @param moid  ObjectId of an MBean
	 * @param attributeName  name of the attribute whose value shall be returned
	 * @return Object  The value of the attribute attributeName
	 * @exception SystemException  If the attribute cannot be read
	 */
	public Object getAttribute( MOID moid, String attributeName ) throws SystemException;

	/**
	 * Returns the value of the attribute attributeName of the
	 * specified object
	 *
	 * @param moid  ObjectId of an MBean
	 * @param attributeName  name of the attribute whose value shall be returned
	 * @return Object  The value of the attribute attributeName
	 * @exception SystemException  If the attribute cannot be read
	 */
	public Object getAttribute( MOID moid, String attributeName, boolean isAppl ) throws SystemException;

	/**
	 * Sets the value of the attribute attributeName of the specified source
	 * to attribute
	 *
	 * @param moid  ObjectID with specified value
	 * @param attributeName  name of the attribute to set the value for
	 * @param attribute  value to be set
	 */
	public void setAttribute( MOID moid, String attributeName, Object attribute );
	
	/**
	 * Retrieves the specified attributes from Equipment and returns a new
	 * AttributeList with the result of this.
	 *
	 * @param moid a specification of which managed object is to be targeted
	 * @param attributes list with the attributes to be returned
	 *
	 * @return the list of the retrieved attribute objects.
	 *
	 * @exception SystemException  If the attribute cannot be read
	 */
	public AttributeList getAttributes( MOID moid, String[] attributes ) throws SystemException;

	/**
	 * Retrieves the specified attributes from Equipment and returns a new
	 * AttributeList with the result of this.
	 *
	 * @param moid a specification of which managed object is to be targeted
	 * @param attributes list with the attributes to be returned
	 *
	 * @return the list of the retrieved attribute objects.
	 *
	 * @exception SystemException  If the attribute cannot be read
	 */
	public AttributeList getAttributes( MOID moid, String[] attributes, boolean isAppl ) throws SystemException;

	/**
	 * Sets the values of several attributes of a managed object.
	 *
	 * @param moid a specification of which managed object is to be targeted
	 * @param attributes list with the attributes to be set
	 */
	public void setAttributes( MOID moid, AttributeList attributes );

	/**
	 * Adds an row to a managed object, and returns the newly created objects objectID. The
	 * object must be an EqpNE, AxxUntMultipleOperationInterface or AxxUntInt. If the object is an EqpNE
	 * the values for the index comes as values for attribute AxxprpParentInode.
	 *
	 *
	 * @param moid A specification of which managed object is to be targeted
	 * @param attributes, list with the attributes and fields for an extended addrow
	 * @param parameters string specifying addedValues and nrOfRows parameter IDs and values
	 *
	 * @return the newly created object objectId.
	 *
	 * @exception AttributeNotFoundException  if attribute cannot be found
	 * @exception InvalidAttributeValueException  If the attribute value is not valid
	 */
	public MOID addRow( MOID moid, AttributeList attributes, String parameters )
	 	throws AttributeNotFoundException, InvalidAttributeValueException;

	/**
	 * Adds one or more groups of rows to a managed object, and returns the newly created
	 * objects objectIDs as an iterator. The object must be an EqpNE,
	 * AxxUntMultipleOperationInterface or AxxUntInt. If the object is an EqpNE
	 * the values for the index comes as values for attribute AxxprpParentInode.
	 *
	 * NOTE !!!
	 * RowParams consists of a string with the following format 'Row1:' Row2: Row3.... RowM:'.
	 * where each subrow RowX separated from the other by ';' is created with the following format.
	 *   numberOfRows,M,M-1,.... Mn;addedValuesValues;nextRowParams
	 * The numbers M,M-1.... M-N indicate for which objects the multiple operation is to be applied.
	 * The iterator contains of all the newly created objects from all the sub rows.
	 *
	 * @param moid a specification of which managed object is to be targeted
	 * @param attributes list with the attributes to be returned
	 * @param rowparams string specifying addedValues and nrOfRows parameter IDs and values
	 *
	 * @return the iterator containing the newiy created object id's.
	 *
	 * @exception AttributeNotFoundException  If an attribute cannot be found
	 * @exception InvalidAttributeValueException  If the attribute value is not valid
	 */
	public AxxIterator addRows( final MOID moid, final List<AttributeList> attributes, final String rowparams )
		throws AttributeNotFoundException, InvalidAttributeValueException;

	/**
	 * Deletes the targeted Equipment object.
	 *
	 * @param moid a specification of which managed object is to be deleted
	 *
	 * @exception InstanceNotFoundException  If the object cannot be found
	 */
	public void deleteRow( MOID moid, String parameter )
		throws InstanceNotFoundException;

	/**
	 * Delete one or more groups of rows on a managed object. The
	 * object must be an EqpNE, AxxUntMultipleOperationInterface or AxxUntInt. If the object is an EqpNE
	 * the values for the index comes as values for attribute AxxprpParentInode.
	 *
	 * NOTE !!!<br>
	 * rowparams consists of a string with the following format 'Row1:' Row2: Row3.... RowM:'.
	 * where each subrow RowX separated from the other by ';' is created with the following format.
	 *   numberOfRows,M,M-1,.... Mn;
	 * The numbers M,M-1.... M-N indicate for which objects the multiple operation is to be applied.
	 * The iterator contains of all the newly created objects from all the sub rows.
	 *
	 * @param moid A specification of which managed objects is to be targeted
	 * @param rowparams string specifying nrOfRows parameter IDs and values
	 *
	 * @return The iterator containing the deleted object id's.
	 *
	 * @exception InstanceNotFoundException if one of the objects cannot be found
	 */
	public AxxIterator deleteRows( final MOIDList moid, final String rowparams )
		throws InstanceNotFoundException;

    /**
     * Performs a set of row (table) write operations (new, edit, delete) against an MBean group. 
     * Additionally, allows direct gets of attributes and MBeans along the way. 
     * The transactional nature of the set depends on the ManagedResource/Equipment implementation.
     *
     * The returned iterator may contain zero or more of the following:
     * @see no.dravivio.mgt.MultipleOperationResult
     * @see no.dravivio.common.Failure
     * @see no.dravivio.mgt.MOID
     * @see no.dravivio.mgt.MOIDList
     * @see no.dravivio.mgt.AttributeList
     * @see no.dravivio.mgt.Attribute
     *  
     * @param input the input list to execute. This list just wraps the MOAttribute member, adding 
     *         the MOID opration member. For more information on the setup of this list, see:
     * @see no.dravivio.mgt.MoAttributeList
     * @see no.dravivio.mgt.MOAttribute
     * @see no.dravivio.mgt.MultipleOperationRequest
	 *
	 * @return An iterator containing zero or more of the above elements
     */
    public AxxIterator editRows( MoAttributeList[] input );
    
    /**
     * @return the number of simultaneous multiple operations this ManagedResource can perform (simultaneous 
     * transactional operations taking place).
     */
    public int getMultipleOperationsSize();

	/**
	 * Returns an AxxIterator over the MBeans in the MBeanGraph that match the query represented by
	 * one or more of the parameters.
	 *
	 * @param classname A specification of which type of managed objects that is to be returned.
	 *            If empty or null all classes are found.
	 * @param oidFilter A filter specifying which ObjectIDs is to be returned
	 *            based on this string.
	 * @param where A sql WHERE-like expression specifying which objects that is to be returned.
	 * @param joinattrs A specification on attributes in related objects (children) where the attribute
	 *            information should be returned together with the requested attributes for the
	 *            iterator object.
	 *
	 * @return An AxxIterator containing the MBean objects found with the specified search criterias.
	 */
	public AxxIterator getIterator( String classname, String oidFilter, no.dravivio.common.expr.IWhere where,
		String[] joinattrs );

	/**
	 * Creates a new MBean with the specified classname, under the specified parent MBean.
	 * The new MBean is initialized with the specified attributes
	 * 
	 * @param classname The classname of the new MBean
	 * @param parentoid The parent MBean of the new MBean
	 * @param attributes The initial attributes of the new MBean
	 * 
	 * @return the objectId of the new MBean
	 */
	public MOID create( final String classname, final String parentoid, final AttributeList attributes );

	/**
	 * Removes the MBean identified by moid.
	 */
	public void delete( final MOID moid );

	/**
	 * Invokes an operation on a managed object/equipment
	 *
	 * @param moid A specification of which managed object is to be targeted
	 * @param actionName  name of the operation
	 * @param params string specifying parameters to the method
	 *
	 * @return response to the action
	 */
	public Object invoke( MOID moid, String actionName, AttributeList params );	

	/**
	 * Gets the ResourceID for this ManagedResource.
	 *
	 * @return The RID
	 */
	public RID getRID();

	/**
	 * Returns true if this ManagedResource is connected. In the case of AXXAP, this is
	 * als true even if some of the equipment are disconnected.
	 *
	 * @return If the resource is connected to its proxy connection
	 */
	public boolean isConnected();

	/**
	 * Returns the features of this resource. When the flag is false, disabled features are left
	 * out.
	 */
	public FeatureList getFeatures( boolean includeDisabled );

	public void addFeature( Feature feature );

	public void setFeatureEnabled( String name, boolean enabled );

	/**
	 * Executes the given query, saves the result in a temporary mbeangraph,
	 * and returns it as a MOIDList with root node first if the traverse
	 * mode of query is TOP or with root node last and leaves first if the
	 * traverse mode of query is BOTTOM.
	 * @return the query result in an MOIDList
	 */
	public MOIDList queryMBeans( final QueryPath query );

	/**
	 * Initializes this ManagedResource from the given properties and adds the given MBeanContainer
	 * as managed container
	 */
	public void init( Properties p, MBeanContainer mc );
	
	/**
	 * Returns the properties used to initialize this ManagedResource
	 */
	public Properties getProperties();

	/**
	 * Returns the MOIDs of the MBeans that moid selects.
	 */
	public MOIDList queryMBeans( final MOID moid );
	
	/**
	 * Returns the MBeanContainer for this ManagedResource
	 */
	public MBeanContainer getMBeanContainer();

	/**
	 * Returns the container database for this ManagedResource.
	 *
	 * @return MBeanContainerDB
	 */
	public MBeanContainerDB getContainerDB();
	
	/**
	 * Returns the relation database for this ManagedResource.
	 *
	 * @return RelationServiceDB
	 */
	public RelationServiceDB getRelationDB();

	/**
	 * Returns an object that can handle notifications
	 */
	public NotificationHandler getNotificationHandler();

	/**
	 * Returns the resource that does the actual work, which may be this object itself.
	 */
	public ManagedResource getResourceImpl();

    /**
     * Perform a batch of operations
     * @param batch
     */
    public void executeBatch(Batch batch);

    /**
     * Returns the names that the given attribute names map to for the object moid.
     */
    public String[] getMappedAttributes( final MOID moid, final String[] names );

    /**
     * Returns how long to wait after a set on objectId. The unit is set by each implementation.
     */
    public long getDelayAfterSet( MOID objectId );

    /**
	 * Query
	 */
	@Deprecated
	public AxxIterator queryMBeans(MOID oid, QueryExp query);

	/**
	 * True when an MBean with this id is known to the resource.
	 */
	public boolean exists(MOID oid);

}
//end ManagedResource
