package no.dravivio.mgt.db;

import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.query.QueryPath;

/**
 *          Interface towards an MBean repository
 *          (MBeanInstance container).<br>
 *
 * This is the interface towards an MBean repository
 * which is the actual container of managed objects
 * and resources. This interface is mainly used
 * by the MBeanContainer, but also by
 * the AbstractQueryContainer implementation.<br>
 * <br>
 * The interface need an implementation, eg. towards
 * a JDBC Driver and JDBC database, or more simply
 * towards a Hashtable.<br>
 * <br>
 */
public interface MBeanContainerDB {

    /**
     * Notifies the DB that the MBeanContainer providing
     * containment information to the MBeans is now available.
     */
    public void init( Properties p, MBeanContainer cont ) throws AxxException;

    /**
     * Inserts a Managed Resource into the database.
     *
     * @param mr Managed Resource to insert.
     * @throws DBErrorException In case of error connecting to the
     *                          database or other error.
     */
    public void insertMResource( ManagedResource mr ) throws DBErrorException;

    /**
     * Retrieves a Managed Resource from the database
     *
     * @param resId Resource id to look for.
     * @return ManagedResource Requested Managed Resource.
     * @throws DBErrorException         In case of error connecting to the
     *                                  database or other error.
     * @throws InstanceNotFoundException In case the instance wasn't found.
     */
    public ManagedResource getMResource( RID resId ) throws DBErrorException, InstanceNotFoundException;

    /**
     * Creates a new Mo with the MOID given
     * and stores it in the repository.
     * The new Mo is created using the class
     * given in the MOID.
     *
     * @param instanceId        MOID of the new Mo.
     * @return An SNMP/JMX MBean.
     * @throws ReflectionException       Wraps an java.lang.Exception that occurred while trying to invoke a method in your class.
     * @throws MBeanException            The bean threw an exception. Wraps a java.lang.Exception thrown by the
     *                                   reflected method.
     * @throws InstanceAlreadyExistsException In case the passed MOID already exists.
     * @throws InstanceNotFoundException In case the instance wasn't found.
     * @throws DBErrorException         In case of error connecting to the
     *                                  database or other error.
     */
    public Mo create( MOID instanceId ) throws ReflectionException, MBeanException,
            InstanceAlreadyExistsException, InstanceNotFoundException, DBErrorException;

    /**
     * Retrieves all Managed Resources from the database.
     * @return List of all the representative managed resources.
     */
    public ManagedResource[] getAllManagedResource();


    /**
     * Creates a new instance from the MOID class
     * with given parameters and signatures.
     * @param instanceId The MOID of the instance to be created.
     * @param args The constructor parameters.
     * @param signatures The constructor parameter types.
     * @return The created MBean
     * @exception ReflectionException If Java reflection error.
     * @exception MBeanException In case of illegal modifications on MBeans.
     * @exception InstanceAlreadyExistsException If instance already exists.
     * @exception InstanceNotFoundException If instance cannot be found in the database.
     * @exception DBErrorException If database connection error.
     */
    public Mo create( MOID instanceId, Object args[], Class signatures[] ) throws ReflectionException, MBeanException, InstanceAlreadyExistsException, InstanceNotFoundException, DBErrorException;



    /**
     * Deletes an MBean from the database (the actual database).
     *
     * @param mbeanId MOID of MBean to delete.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     */
    public void delete( MOID mbeanId ) throws DBErrorException;


    /**
     * Inserts a Mo to the database.
     *
     * @param bean MBean to insert.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     */
    public void insertMBean( Mo bean ) throws DBErrorException;

    /**
     * Updates a Mo in the database.
     *
     * @param bean MBean to be updated in the repository.
     * @exception InstanceNotFoundException In case the MBean does not exist.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     */
    public void updateMBean( Mo bean ) throws InstanceNotFoundException, DBErrorException;

    /**
     * Retrieves a MBean from the database.
     *
     * @param moid Id to look for.
     * @return Requested MBean.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     * @exception InstanceNotFoundException In case the instance wasn't found.
     */
    public Mo getMBean( MOID moid ) throws DBErrorException, InstanceNotFoundException;

    /**
     * Deletes a ManagedResource from the database. All MBeans relying
     * on that ManagedResource will be deleted.
     *
     * @param mresId Id of Managed Resource to be deleted.
     *
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     * @exception InstanceNotFoundException In case the instance wasn't found.
     */
    public void deleteMResource( RID mresId ) throws DBErrorException, InstanceNotFoundException;

    /**
     * Searches for Mo(s) in the repository specified by the MOID.
     *
     * @param pattern Template for the MBean(s) to search for. If this is <code>null</code> all
     * 			   MBeans will match this parameter. If some fields in the MOID are null
     * 			   these fields will roll in the search, ie. all MOIDs with non-null fields
     * 			   matching the non-null fields in the MOID will match.
     * @param queryExp The query expression object.
     * @return List of MOIDs matching the 'pattern' parameter.
     */
    public MOIDList find( MOID pattern, QueryExp queryExp );

    /**
     * Searches for Mo(s) in the repository specified by the MOID
     * confirming with the QueryPath.
     *
     * @param pattern Template for the Mo(s) to search for. If this is <code>null</code> all
     * 			   Mo will match this parameter.
     * @param qPath QueryPath with the query path.
     * @return List of MOIDs matching the 'pattern' and 'querypath' parameter.
     */
    public MOIDList find( MOID pattern, QueryPath qPath );

    /**
     * Updates all ready and dirty connections to the database. <br>
     * Only in connection-based implementations, not for example
     * Hashmap implementations.
     *
     */
    public void update();

    /**
     * Tells the MBeanContainerDB implementation which factory to use
     * for creating MBean instances.
     *
     * @param beanFactory A factory for the MBeans to be used
     * 				with this MBeanContainer.
     */
    public void setMBeanFactory( MBeanFactory beanFactory );

    /**
     * Adds a listener for LocalNotifications.
     *
     * @param listener The listener to add.
     */
    public void addNotificationListener( NotificationListener listener );

    /**
     * Removes a listener for LocalNotifications.
     *
     * @param listener The listener to remove.
     */
    public void removeNotificationListener( NotificationListener listener );

}
