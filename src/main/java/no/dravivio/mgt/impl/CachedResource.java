/*
 * Wraps another ManagedResource and answers attribute reads from an in-memory map of MOID to
 * AttributeList that callers fill through putInCache, while every other operation is passed
 * unchanged to the wrapped resource. A single-attribute read is served from the map when the entry
 * exists, is non-empty and holds the name. A multi-attribute read is served from the map only when
 * every requested name is found; otherwise the whole request goes to the wrapped resource. Writes,
 * deletes and creations go straight to the wrapped resource and never touch the map, so callers
 * must replace or evict entries themselves to keep them current.
 */
package no.dravivio.mgt.impl;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ShutdownListener;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.relation.RelationServiceDB;

/**
 * Managed resource that answers attribute reads from a local cache and
 * delegates everything else to a fallback resource.
 */
public final class CachedResource implements ManagedResource {
    /**
     * Used only by getAttributes, to report names that are missing from a cached entry.
     */
    private static final Logger log = Logger.getLogger();
    /**
     * Wrapped resource that receives every call the cache cannot answer; it is set once in the
     * constructor and is not checked, so a null fallback fails with NullPointerException on the
     * first delegated call.
     */
    private ManagedResource fallback = null;
    /**
     * Hashtable synchronizes each single put, get and remove, and it rejects null keys and values
     * with NullPointerException, so entries need a non-null MOID and list.
     */
    private Map<MOID, AttributeList> cache = null;
    /**
     * Selects whether getAttributes logs a cache miss at warn or at debug level; it never changes
     * the returned result.
     */
    private final boolean warnOnCacheInsufficient;

    /**
     * Constructor for CachedResource.
     *
     * @param fallback
     */
    public CachedResource( ManagedResource fallback )
    {
        // Defaults to logging cache misses as warnings.
        this( fallback, true );
    }

    /**
     * @param fallback
     * @param warnOnCacheInsufficient
     */
    public CachedResource( ManagedResource fallback, boolean warnOnCacheInsufficient )
    {
        this.fallback = fallback;
        this.warnOnCacheInsufficient = warnOnCacheInsufficient;
        // The cache starts empty, so every read falls through to fallback until putInCache adds
        // entries.
        cache = new Hashtable<>();
    }

    public void putInCache( MOID key, AttributeList val )
    {
        // Replaces any earlier list for the same MOID; the list is stored by reference, so later
        // changes the caller makes to it are seen by reads.
        cache.put( key, val );
    }

    public AttributeList removeFromCache( MOID key )
    {
        // Returns the evicted list, or null when no entry existed for the key.
        return cache.remove( key );
    }

    public void clearCache()
    {
        // After clearing, all attribute reads go to fallback until entries are added again.
        cache.clear();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getAttribute(MOID, String)
     */
    public Object getAttribute( MOID moid, String attribute )
    {
        // Errors are not suppressed by default; the flag only matters when the read reaches
        // fallback.
        return getAttribute( moid, attribute, false );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getAttribute(MOID, String, boolean)
     */
    public Object getAttribute( MOID moid, String attribute, boolean supressError )
    {
        // Lookup depends on MOID equals and hashCode, since the map is a Hashtable keyed by MOID.
        AttributeList list = cache.get( moid );

        // An empty cached list is treated the same as no entry and falls through to fallback.
        if (list != null && list.size() > 0) {
            Attribute result = list.getAttribute( attribute );
            if (result != null) {
                // Returns the cached value as stored, even null, and ignores supressError on this
                // path.
                return result.getValue();
            }
        }

        // Cache miss: the flag is passed on so fallback decides how errors are reported.
        return fallback.getAttribute( moid, attribute, supressError );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getAttributes(MOID, String[])
     */
    public AttributeList getAttributes( MOID moid, String[] attributes )
    {
        return getAttributes( moid, attributes, false );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getAttributes(MOID, String[],
     *      boolean)
     */
    public AttributeList getAttributes( MOID moid, String[] attributes, boolean supressError )
    {
        AttributeList list = cache.get( moid );

        if (list != null && list.size() > 0) {
            // Set on the first name missing from the cached list; it ends the loop, because one
            // miss sends the whole request to fallback.
            boolean failed = false;
            AttributeList result = new AttributeList();
            // Example: cache holds a and b, request is a, c; a is added, c is missing, the loop
            // stops and fallback is asked for both a and c.
            for (int i = 0; i < attributes.length && !failed; i++) {
                Attribute next = list.getAttribute( attributes[i] );
                if (next == null) {
                    // The debug branch checks isDebugEnabled first, so the message string is only
                    // built when it will be logged.
                    if (warnOnCacheInsufficient) log.warn( "Unable to find attribute '" + attributes[i]
                            + "' in cache" );
                    else if (log.isDebugEnabled()) log.debug( "Unable to find attribute '" + attributes[i]
                            + "' in cache" );
                    failed = true;
                }
                else {
                    result.add( next );
                }
            }

            if (!failed) {
                // Holds the cached Attributes in request order; an empty attributes array with a
                // non-empty cached entry returns an empty list without calling fallback.
                return result;
            }
        }

        // Reached on a missing or empty entry or any missing name; partial cache results are
        // discarded and fallback reads every name again.
        return fallback.getAttributes( moid, attributes, supressError );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getConstraintRepository()
     */
    public ConstraintRepository getConstraintRepository()
    {
        // From here on each ManagedResource method passes its arguments unchanged to fallback and
        // returns its result.
        return fallback.getConstraintRepository();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#addFeature(Feature)
     */
    public void addFeature( Feature feature )
    {
        fallback.addFeature( feature );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#addRow(MOID, AttributeList, String)
     */
    public MOID addRow( MOID tableMoid,
                        AttributeList attrList,
                        String rowClassname ) throws AttributeNotFoundException, InvalidAttributeValueException
    {
        return fallback.addRow( tableMoid, attrList, rowClassname );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#addRows(MOID, List, String)
     */
    public AxxIterator addRows( MOID tableMoid,
                                List<AttributeList> attrLists,
                                String rowClassname ) throws AttributeNotFoundException, InvalidAttributeValueException
    {
        return fallback.addRows( tableMoid, attrLists, rowClassname );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#create(String, String, AttributeList)
     */
    public MOID create( String beanClassName,
                        String context,
                        AttributeList atts )
    {
        return fallback.create( beanClassName, context, atts );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#delete(MOID)
     */
    public void delete( MOID moid )
    {
        // The cache entry for this MOID is not removed, so cached reads keep returning its
        // attributes until removeFromCache or clearCache is called.
        fallback.delete( moid );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#invoke(MOID, String, AttributeList)
     */
    public Object invoke( MOID moid,
                          String methodName,
                          AttributeList params )
    {
        return fallback.invoke( moid, methodName, params );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#deleteRow(MOID, String)
     */
    public void deleteRow( MOID rowMoid, String rowClassname ) throws InstanceNotFoundException
    {
        fallback.deleteRow( rowMoid, rowClassname );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#deleteRows(MOIDList, String)
     */
    public AxxIterator deleteRows( MOIDList rowMoids, String rowClassname ) throws InstanceNotFoundException
    {
        return fallback.deleteRows( rowMoids, rowClassname );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#editRows(MoAttributeList[])
     */
    public AxxIterator editRows( MoAttributeList[] setParams )
    {
        return fallback.editRows( setParams );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getMultipleOperationsSize()
     */
    public int getMultipleOperationsSize()
    {
        return fallback.getMultipleOperationsSize();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getContainerDB()
     */
    public MBeanContainerDB getContainerDB()
    {
        return fallback.getContainerDB();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getNotificationHandler()
     */
    public NotificationHandler getNotificationHandler()
    {
        return fallback.getNotificationHandler();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getEquipmentType()
     */
    public String getEquipmentType()
    {
        return fallback.getEquipmentType();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getEquipmentTypeVersion()
     */
    public String getEquipmentTypeVersion()
    {
        return fallback.getEquipmentTypeVersion();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getFeatures(boolean)
     */
    public FeatureList getFeatures( boolean onlyEnabled )
    {
        return fallback.getFeatures( onlyEnabled );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getIterator(String, String,
     *      IWhere, String[])
     */
    public AxxIterator getIterator( String beanClassName,
                                    String context,
                                    IWhere where,
                                    String[] attNames )
    {
        return fallback.getIterator( beanClassName, context, where, attNames );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getMBeanContainer()
     */
    public MBeanContainer getMBeanContainer()
    {
        return fallback.getMBeanContainer();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getRelationDB()
     */
    public RelationServiceDB getRelationDB()
    {
        return fallback.getRelationDB();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getRID()
     */
    public RID getRID()
    {
        return fallback.getRID();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getUserLabel()
     */
    public String getUserLabel()
    {
        return fallback.getUserLabel();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#init(Properties, MBeanContainer)
     */
    public void init( Properties properties, MBeanContainer cont )
    {
        // Initialisation reaches only the wrapped resource; the cache is unaffected.
        fallback.init( properties, cont );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getProperties()
     */
    public Properties getProperties()
    {
        return fallback.getProperties();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#isConnected()
     */
    public boolean isConnected()
    {
        return fallback.isConnected();
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#queryMBeans(MOID)
     */
    public MOIDList queryMBeans( MOID moid )
    {
        return fallback.queryMBeans( moid );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#queryMBeans(QueryPath)
     */
    public MOIDList queryMBeans( QueryPath qp )
    {
        return fallback.queryMBeans( qp );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#setAttribute(MOID, String, Object)
     */
    public void setAttribute( MOID moid, String attribute, Object value )
    {
        // The new value is written only through fallback; a cached entry for this MOID keeps
        // returning its previous value until the caller replaces it.
        fallback.setAttribute( moid, attribute, value );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#setAttributes(MOID, AttributeList)
     */
    public void setAttributes( MOID moid, AttributeList attrList )
    {
        // Like setAttribute, this leaves any cached list for the MOID unchanged.
        fallback.setAttributes( moid, attrList );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#setFeatureEnabled(String, boolean)
     */
    public void setFeatureEnabled( String featureKey, boolean enabled )
    {
        fallback.setFeatureEnabled( featureKey, enabled );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#setUserLabel(String)
     */
    public void setUserLabel( String userLabel )
    {
        fallback.setUserLabel( userLabel );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#shutdown(boolean)
     */
    public void shutdown( boolean removeActiveAlarms )
    {
        // Shutdown leaves cached entries in place.
        fallback.shutdown( removeActiveAlarms );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#startup()
     */
    public void startup()
    {
        fallback.startup();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Delegating toString makes the wrapper print as the resource it wraps.
        return fallback.toString();
    }

    /**
     * This returns the real resource implementation in case it is another than
     * the calling resource (avoid using this!)
     *
     * @return real resource impl
     */
    public ManagedResource getResourceImpl()
    {
        // Callers that use the returned resource bypass the cache entirely.
        return fallback;
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#executeBatch(Batch)
     */
    public void executeBatch( Batch batch )
    {
        fallback.executeBatch( batch );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getMappedAttributes(MOID,String[])
     */
    public String[] getMappedAttributes( MOID moid,
                                         String[] attributes )
    {
        return fallback.getMappedAttributes( moid, attributes );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#queryMBeans(no.dravivio.mgt.MOID,
     *      no.dravivio.mgt.QueryExp)
     */
    public AxxIterator queryMBeans( MOID moid, QueryExp exp )
    {
        return fallback.queryMBeans( moid, exp );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#exists(no.dravivio.mgt.MOID)
     */
    public boolean exists( MOID moid )
    {
        // Existence is always decided by fallback, even for a MOID that has a cache entry.
        return fallback.exists( moid );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#addShutdownListener(no.dravivio.mgt.ShutdownListener)
     */
    public void addShutdownListener( ShutdownListener shutdownListener )
    {
        fallback.addShutdownListener( shutdownListener );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#removeShutdownListener(no.dravivio.mgt.ShutdownListener)
     */
    public void removeShutdownListener( ShutdownListener shutdownListener )
    {
        fallback.removeShutdownListener( shutdownListener );
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getDelayAfterSet(no.dravivio.mgt.MOID)
     */
    public long getDelayAfterSet( MOID moid )
    {
        return fallback.getDelayAfterSet( moid );
    }

}
