package no.dravivio.il.db;

import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.OperationException;

/**
 * Interface to Database.
 */
public interface DBAdapter {

    /** 
    * Lifecycle method. Initialize the adapter. The DBAdapter should not be used before this 
    * is called. 
    */
    public void open(Properties props) throws AxxException;
    
    /** Lifecycle method. Shutdown the adapter */
    public void close() throws AxxException;

    /** Store an attribute in the database. <p>
     * @param moid The id of the database entity
     * @param attribute The name of the attribute to update. The attribute should
     * be an item contained within the entity
     * @param value The value to set the table to.
     */
    public void setAttribute(MOID moid, String attribute, Object value);
    
    /** Stores a list of attribute values associated with a database
    * entity. The implementation may take actions such as creating the entity
    * if needed if that deemed to be appropriate.
    * @param moid The id of the managed object
    * @param attrList The list of attributes to store in the database for the object.
    */
    public void setAttributes(MOID moid, AttributeList attrList);

    /** 
    * Retrieve an attribute from the database 
    * @param moid The MOID of the object containing the attribute.
    * @param attribute The name of the attribute to get.
    * @param supressError Indicates if the implementation should report any
    * error as exceptions (false) or not (true). Even if  the error is supressed,
    * the implementation should log any error condition.
    */
    public Object getAttribute(MOID moid, String attribute, boolean supressError);

    /** Retrieves a list of attribute values from the database. This method may
     * assume that the attibutes exist in the database.
     * @param moid The id of the managed object
     * @param attributes A list of attributes to retreive from the database.
     * @param supressError Indicates if the implementation should report any
     * error as exceptions (false) or not (true). Even if  the error is supressed,
     * the implementation should log any error condition.
     */
    public AttributeList getAttributes(MOID moid, String[] attributes, boolean supressError);

    /*
     * Update an managed object representing a table of complex objects (rows).
     * The Adapter can store additionale information internally if needed (e.g. fragmentation
     * or remote storage of rows) but must keep the table object (MBTable:<objid>) up-to-date.
     * When this table object is queried (by getAttribute() for example) the adapter may assume
     * that the information has been read from the database server
     * @param table    Id of the table
     * @param attributes AttributeList for a new or modified row
     * @param rowType   Classname of the row type
     * @return Rowinstance MOID
     * @throws AttributeNotFoundException if table does not exist
     * @throws InvalidAttributeValueException if attributes are not of correct type/value for a row
     */
    public MOID addRow(MOID table, AttributeList attributes, String rowType)
    throws AttributeNotFoundException,InvalidAttributeValueException; 

    /*
     * Delete the specified row from the database.
     * @param id Id of the row. The parent table can be derived from the OID 
     * @param rowClassname Name of the Row class. Used by the adapter to decide which Factory to use when the row is re-instantiated
     * @throws InstanceNotFoundException if the specified row object, or the parent
     *         table cannot be found.
     */
    public void deleteRow(MOID moid, String rowClassname)
    throws InstanceNotFoundException;

    /** 
    * Allows the adapter to keep a reference to the managed resource.
    * 
    * @param mr The resource that the adapter connects to.
    */    
    public void setManagedResource(ManagedResource mr);

    /**
     * Returns the MOIDs held by the adapter that match the given MOID pattern; the in-memory
     * adapter treats a null class, resource id or object id as a wildcard.
     */
    public MOIDList findMBeans(MOID moid) throws OperationException;
}
