package no.dravivio.mgt.db;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBean;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.query.QueryPath;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.apache.log4j.Category;

public class MemoryDBImpl extends AbstractContainerDB {

    // Gets Log4J category for logging
    private static Category cat = Category.getInstance( "mgt.db.MBeanContainerDB" );

    /**
     * Both multimaps map a key to every MOID under it; they must be kept in step with moidMap on
     * insert and delete.
     */
    private MultiMap classMap = new MultiHashMap(); // Contains classname as key
    private MultiMap contextMap = new MultiHashMap(); // Contains context as key

    /**
     * moidMap is the primary store and also the lock object guarding all four maps.
     */
    private Map<MOID,Mo> moidMap = new HashMap<MOID,Mo>();
    /**
     * Keyed by object id alone, so two MOIDs sharing an OID overwrite each other here.
     */
    private Map<OID,MOID> oidMap = new HashMap<OID,MOID>();

    private MBeanFactory beanFactory;
    private OidGenerator oidGenerator = OidGenerator.getInstance();

    /**
     * Tells the MBeanContainerDB implementation which factory to use
     * for creating MBean instances.
     *
     * @param f A factory for the MBeans to be used
     * 				with this MBeanContainer.
     */
    public void setMBeanFactory( MBeanFactory f ) {
        beanFactory = f;
    }


    /**
     * Creates a new instance from the MOID class
     * with given parameters and signatures.
     * @param moid The MOID of the instance to be created.
     * @param args The constructor parameters.
     * @param signatures The constructor parameter types.
     * @return The created MBean
     * @exception ReflectionException If Java reflection error.
     * @exception MBeanException In case of illegal modifications on MBeans.
     * @exception InstanceAlreadyExistsException If instance already exists.
     * @exception InstanceNotFoundException If instance cannot be found in the database.
     * @exception DBErrorException If database connection error.
     */
    public Mo create( MOID moid, Object args[], Class signatures[] )
            throws ReflectionException, MBeanException, InstanceAlreadyExistsException, InstanceNotFoundException, DBErrorException {
        // Check if the instance with the MOID already exists -
        // in that case tell the caller.
        if ( moidMap.containsKey( moid ) )
            throw new InstanceAlreadyExistsException( "The Mo allready exists -> " + moid , moid );

        // No OID - generate it!
        if ( moid.getObjectId() == null ) {
            // A generated OID gives a fresh MOID; the caller's MOID is not changed, so use the
            // returned bean's id.
            String oid = oidGenerator.getOid();
            MOID new_moid = new MOID( moid.getClassname(), oid, moid.getResourceId() );
            moid = new_moid;
        }

        // Create the instance
        Mo instance = beanFactory.create( moid, args, signatures );

        // Insert the MBean if one was created
        if ( instance != null ) {
            ( ( MBean ) instance ).setId( moid ); // needed in case the OID was generated
            // Insert precedes initialize so the container can already find the bean while
            // initializing it.
            insertMBean( instance );
            MBeanContainer cont = getMBeanContainer();
            cont.initialize( instance );
        }
        return instance;

    }

    /**
     * Creates a new Mo with the MOID given
     * and stores it in the repository.
     * The new Mo is created using the class
     * given in the MOID.
     *
     * @param moid
     * @return The created MBean.
     * @throws MBeanException
     * @throws ReflectionException
     * @throws InstanceAlreadyExistsException
     * @throws InstanceNotFoundException
     * @throws DBErrorException
     */
    public Mo create( MOID moid )
            throws ReflectionException, MBeanException, InstanceAlreadyExistsException, InstanceNotFoundException, DBErrorException {
        return create( moid, null, null );
    }


    /**
     * Deletes an MBean from the database.
     *
     * @param moid MOID of MBean to delete.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     */
    public void delete( MOID moid ) throws DBErrorException {

        // Extract bits from MOID
        String clname = moid.getClassname();
        // Parts are read up front because the same MOID is used to clear every map.
        OID oid = moid.getObjectId();
        String context = moid.getContext();

        // Find the MBean
        Mo bean = moidMap.get( moid );
        if ( bean != null ) {
            // call deinitialize() on the bean
            MBeanContainer cont = getMBeanContainer();
            // Deinitialize happens before removal, so the bean is still reachable while it tears
            // down.
            Notification odNotif = cont.deinitialize( bean );
            if ( odNotif != null ) super.fireLocalNotification( odNotif );

            // Remove the MBean from all maps
            synchronized ( moidMap ) {
                // All three maps are cleared under one lock so no reader sees a half-removed bean.
                moidMap.remove( moid );
                classMap.remove( clname, moid );
                oidMap.remove( oid );
            }
        }

        // Remove the MBean from the contextMap map
        if ( context != null )
            synchronized ( moidMap ) {
                contextMap.remove( context, moid );
            }

    }


    /**
     * Deletes a Managed Resource (implies that all MBeans on that
     * ManagedResource will be deleted also).
     *
     * @param rid
     * @throws DBErrorException
     * @throws InstanceNotFoundException
     */
    public void deleteMResource( RID rid )
            throws DBErrorException, InstanceNotFoundException {

        // Two step process:
        // 1. Find all matching Ids - Store in array

        // Matches are stored here
        MOIDList moidList = new MOIDList();

        // Lock moidMap while extracting MOIDs
        synchronized ( moidMap ) {
            // Retrieve all MBeans stored in this Db
            Set keys = moidMap.keySet();
            // Matches are collected first and deleted afterwards, since delete() changes moidMap
            // during iteration.
            Iterator<Mo> iter = keys.iterator();
            while ( iter.hasNext() ) {
                Mo m = moidMap.get( iter.next() );
                MOID moid = m.getId();
                // If the resourceId matches, add this MOID to the moidList
                if ( moid.getResourceId() != null && moid.getResourceId().equals( rid ) ) {
                    moidList.add( m.getId() );
                }

            }
        }

        // 2. Delete all matching MOIDs
        // Note: If deleting in step 1 we would get
        //       Concurrent modification exception.
        for ( int i = 0; i < moidList.size(); i++ ) {
            delete( moidList.get( i ) );
        }
    }

    /**
     * Inserts a Mo in the database.
     *
     * @param bean MBean to be inserted.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     */
    public void insertMBean( Mo bean ) throws DBErrorException {

        if ( cat.isDebugEnabled() ) cat.debug( "insertMBean(Mo:" + bean.toString() + ")" );

        MOID moid = bean.getId();

        // Lock moidMap to put MBean
        synchronized ( moidMap ) {

            // A MOID already present is skipped silently; the existing bean is kept and no error
            // is raised.
            if ( !moidMap.containsKey( moid ) ) {
                moidMap.put( moid, bean );
                classMap.put( moid.getClassname(), moid );
                oidMap.put( moid.getObjectId(), moid );
                String context = moid.getContext();
                // Empty contexts are not indexed, matching find(), which ignores empty contexts.
                if ( context != null && context.length() > 0 )
                    contextMap.put( context, moid );
            }
        }

    }

    /**
     * Updates a MBean in the database.
     *
     * @param bean The MBean to be updated.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     * @exception InstanceNotFoundException In case the instance wasn't found.
     */
    public void updateMBean( Mo bean ) throws InstanceNotFoundException, DBErrorException {
        // make sure bean exists
        getMBean( bean.getId() );
        // bean is updated only in the memory, not further actions
    }


    /**
     * Inserts a Managed Resource in the database.
     * Not implemented.
     *
     * @param mres MResourceBean to be inserted.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     */
    public void insertMResource( ManagedResource mres ) throws DBErrorException {
    }


    /**
     * Retrieves a MBean from the database.
     *
     * @param moid Id to look for.
     * @return Requested MBean.
     * @exception DBErrorException In case of error connecting to the
     * 			database or other error.
     * @exception InstanceNotFoundException In case the instance wasn't found.
     */
    public Mo getMBean( MOID moid ) throws DBErrorException, InstanceNotFoundException {
        Mo retval = null;
        try {

            // A null or unknown MOID ends as InstanceNotFoundException.
            retval = moidMap.get( moid );
            if ( retval == null ) {
                throw new InstanceNotFoundException( "The specified MBean (" + moid + ") was not found", moid );
            } else {
                return retval;
            }

        } catch ( ClassCastException ex ) {
            String cn = ( moid != null ? moid.getClassname() : "'moid is null'" );
            cat.error( "getMBean: Class not Mo, but " + cn );
            throw new DBErrorException( ex.getClass().getName() + ":" + ex.getMessage() );
        }

    }


    /**
     * Retrieves all Managed Resources from the database.
     * Not implemented.
     * @return null
     */
    public ManagedResource[] getAllManagedResource() {
        return null;
    }

    /**
     * Retrieves a Managed Resource from the database
     *
     * @param resId Resource id to look for.
     * @return ManagedResource Requested Managed Resource.
     * @throws DBErrorException In case of error connecting to the
     * 			database or other error.
     * @throws InstanceNotFoundException In case the instance wasn't found.
     */
    public ManagedResource getMResource( RID resId ) throws DBErrorException, InstanceNotFoundException {
        return null;
    }

    /**
     * Searches for Mo(s) in the repository specified by the MOID
     * confirming with the QueryPath.
     *
     * @param moid Template for the Mo(s) to search for. Must not be <code>null</code>.
     * @param qPath QueryPath with the query path.
     * @return List of MOIDs matching the 'moid' and 'querypath' parameter.
     */
    public MOIDList find( MOID moid, QueryPath qPath ) {

        // Unlike the interface description, a null pattern is rejected here rather than matching
        // all.
        if ( moid == null )
            throw new IllegalArgumentException( "MOID cannot be null!" );

        // Get pieces from pattern...
        OID oid = moid.getObjectId();
        String classname = moid.getClassname();

        // List of search results
        MOIDList result = new MOIDList();

        // If both ObjectId AND Classname is defined do a direct lookup
        if ( oid != null && classname != null ) {

            synchronized ( moidMap ) {
                // If searching using resource
                if ( moid.getResourceId() != null ) {
                    // Look up the complete MOID
                    if ( moidMap.containsKey( moid ) )
                        result.add( moid );
                } else {

                    // "Regular" OID search
                    MOID m = oidMap.get( oid );
                    if ( m != null && m.getClassname().equals( classname ) )
                        result.add( m );
                }
            }


        } else if ( classname != null ) {


            // Create a set of classes to search under
            Set<String> classes = new HashSet<String>();
            // First add the class itself
            classes.add( classname );
            // Then subclasses, if the query path asks for them
            if ( qPath != null &&
                    qPath.getQueryPathElements()[ 0 ].includeSubclasses() ) {

                // The management server is fetched at query time to list subclasses of the class.
                ManagementServer msrv = ( ManagementServer ) ServiceLocator.getInstance().lookup( "ManagementServer", true );
                Set<String> subclasses = msrv.getDescendants( classname );
                classes.addAll( subclasses );
            }

            // Iterate through all classes and collect found MBeans
            synchronized ( moidMap ) {
                Iterator<String> iter = classes.iterator();
                while ( iter.hasNext() ) {
                    String clname = iter.next();
                    Collection<? extends MOID> c = ( Collection<? extends MOID> ) classMap.get( clname );
                    if ( c != null )
                        result.addAll( c );
                }

                String context = moid.getContext();
                // A context narrows class results to their intersection; with no classname the context
                // is not used.
                if ( context != null && 0 < context.length() ) {
                    Collection c = ( Collection ) contextMap.get( context );
                    result.retainAll( c != null ? c : new HashSet() );
                }
            }


        } else if ( oid != null ) {
            // "Regular" OID search
            synchronized ( moidMap ) {
                MOID m = oidMap.get( oid );
                if ( m != null )
                    result.add( m );
            }

        }

        // Neither classname nor OID set gives an empty list, not every MOID.
        return result;

    }


    /**
     * Searches for Mo(s) in the repository specified by the MOID.
     *
     * @param pattern Template for the MBean(s) to search for. If some fields in the MOID are null
     * 			   these fields will roll in the search, ie. all MOIDs with non-null fields
     * 			   matching the non-null fields in the MOID will match.
     *
     * @return List of MOIDs matching the 'pattern' parameter.
     */
    public MOIDList find( MOID pattern, QueryExp queryExp ) {
        // queryExp not used as we are dealing with memory objects
        return find( pattern, ( QueryPath ) null );
    }

    /**
    * Updates all connections to the database.
    * Empty operation in this implementation (no connections).
    *
    */
    public void update() {
        // No updates needed
    }


}
