/*
 * Base implementation of ManagedResource that keeps one resource's identity (RID), equipment type,
 * user label, features, constraint repository, container and relation databases, loader managers
 * and shutdown listeners. init stores the properties, builds the constraint repository if the RID
 * is already set, looks up the notification handler and creates both databases from class names in
 * the properties; the equipment type is copied into the bean factory at that moment, so it must be
 * set before init to reach it. queryMBeans(QueryPath) answers through the synch loader manager
 * when it has a loader for the path, otherwise through the loader manager or the two databases.
 * The batch row methods collect results and exceptions in call order and return them as iterators.
 * Features are merged from a config container and re-merged by a listener that shutdown detaches.
 */
package no.dravivio.mgt.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.ThrowableAxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.config.ConfigUpdateEvent;
import no.dravivio.common.config.ConfigUpdateListener;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.common.thread.AxxThreadPool;
import no.dravivio.common.thread.AxxThreadPoolFactory;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ShutdownListener;
import no.dravivio.mgt.constrfac.ResourceConstraintFactoryContext;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.query.LoaderManager;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.SynchLoaderManager;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationServiceDB;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public abstract class AbstractManagedResource implements ManagedResource
{
    /**
     * Name under which the shared pool is fetched; relation-tree refreshes from every resource
     * instance run on this one pool.
     */
    private static final String THREAD_POOL_NAME = "GlobalThreadPool";
    private static Logger log = Logger.getLogger("AbstractManagedResource");

    private String userLabel;

    private RID rid;

    /**
     * The last resource features
     */
    private FeatureList features = null;
    /**
     * Per feature key, the state last given to setFeatureEnabled; addFeature applies it to
     * unlocked features, including features added after the state was set.
     */
    private Map<String,Boolean> dynamicRegisteredFeatures = new HashMap<String,Boolean>();
    private String eqType;
    private String eqTypeVer = null;
    private ConfigContainerImpl<Feature> featureContainer;
    
    private MBeanContainerDB containerDB;
    private RelationServiceDB relationServiceDB;
    private MBeanContainer cont;
    private NotificationHandler notifHandler;
    private ConstraintRepositoryImpl constraintRepository = null;
    private transient LoaderManager loaderManager;
    /**
     * Built during field initialisation with this instance, so it exists before any subclass
     * constructor body runs and is never null unless a subclass replaces it.
     */
    private transient SynchLoaderManager synchLoaderManager = new SynchLoaderManager (this);
    private List<ShutdownListener> shutdownListeners = new LinkedList<ShutdownListener>();
    
    private Properties properties;
    
    /** Thread group for this resource */
    private ThreadGroup resourceThreadGroup;
    
    private static AxxThreadPool relationDBThreadPool;
    
    static {
    	// Static initialiser: the pool is fetched once per class load and shared by all instances.
    	relationDBThreadPool = AxxThreadPoolFactory.get(THREAD_POOL_NAME);
    }

    /**
     * Constructor
     */
    protected AbstractManagedResource()
    {
    }
    
    /**
     * The group is created only once a RID is set, named "Resource-" plus the RID id (id "ne1"
     * gives "Resource-ne1"), and cached from then on; until then the caller's own group is
     * returned and nothing is cached, so a later call after setRID still creates the resource
     * group.
     */
    public ThreadGroup getThreadGroup (){
    	if (resourceThreadGroup == null){
    		RID rid = getRID();
    		if (rid != null){
    			String name = rid.getId();
    			resourceThreadGroup = new ThreadGroup("Resource-" + name);
			}
		}
    	if (resourceThreadGroup == null){
			return Thread.currentThread().getThreadGroup();
		} else {
			return resourceThreadGroup;
		}
    }
    
    public LoaderManager getLoaderManager ()
    {
        return loaderManager;
    }
    
    protected void setLoaderManager (LoaderManager loaderManager)
    {
        this.loaderManager = loaderManager;
    }
    
    public SynchLoaderManager getSynchLoaderManager ()
    {
        return synchLoaderManager;
    }

    public static final String ATT_RESYNCH_ALARMS_ON_STARTUP = "ManagedResource.alarms.resyncOnStartup";

    /**
     * Task run on the shared pool that repeats the path query on the resource; the returned list
     * is discarded and any exception is swallowed, so a failing refresh never reaches the pool
     * thread.
     */
    private static class RelationDBUpdater implements Runnable{
        QueryPath queryPath;
        ManagedResource managedResource;
        public RelationDBUpdater(QueryPath queryPath, ManagedResource managedResource) {
            this.queryPath = queryPath;
            this.managedResource = managedResource;
        }
        public void run() 
        {
            try {
                managedResource.queryMBeans (queryPath);
            } catch (Exception ignored){
                
            }
        }
    }

    /**
     * Builds a path from this object (class, object id as a string, resource id) to any class "*",
     * and only if the synch loader manager reports that one of the changed attributes affects that
     * path, queues a refresh on the shared pool; the caller does not wait for it. The MOID's
     * object id must be non-null because toString is called on it.
     */
    protected void updateRelationService(MOID moid, AttributeList attributes){
        MOID fromMOID = new MOID(moid.getClassname(),moid.getObjectId().toString(),moid.getResourceId());
        MOID toMOID = new MOID("*",null,null);
        
        QueryPath queryPath = new QueryPath(fromMOID, toMOID);
        SynchLoaderManager synchLoaderManager = getSynchLoaderManager();
        if ((synchLoaderManager != null)&&
                synchLoaderManager.isTreeEffectingAttribute(queryPath, attributes)){
            // Update MBean tree structure
            RelationDBUpdater treeUpdater = new RelationDBUpdater(queryPath, this);
            relationDBThreadPool.invokeLater(treeUpdater);
        }
    }
    
    /**
     * Synchronized so concurrent callers create the repository once. While the RID is unset it
     * returns null and tries again on the next call; once set, the repository is keyed by the RID
     * string, gets a factory context bound to this resource, and is added under the equipment-type
     * repository via addParent.
     */
    public synchronized ConstraintRepository getConstraintRepository()
    {
        if ((constraintRepository == null)&&(getRID() != null)){
            ConstraintRepositoryImpl eqrepository = 
                (ConstraintRepositoryImpl) 
                    ConstraintRepositoryImpl.getInstance (getEquipmentType ());
            constraintRepository = 
                (ConstraintRepositoryImpl) 
                    ConstraintRepositoryImpl.getInstance (
                            new ContId(getRID ().toString ()));
            constraintRepository.setFactoryContext 
                (new ResourceConstraintFactoryContext (constraintRepository, this));
            constraintRepository.addParent ((ConfigContainerImpl) eqrepository);
        }
        return constraintRepository;
    }

    public NotificationHandler getNotificationHandler ()
    {
        return notifHandler;
    }

    public MBeanContainer getMBeanContainer ()
    {
        return cont;
    }

    /**
     * Order matters: properties are stored first, the constraint repository is built from the RID
     * and equipment type already set, and cont is stored before initDBs, which reads both the
     * properties and the container.
     */
    public void init (Properties properties, MBeanContainer cont)
    {
        this.properties = properties;
        getConstraintRepository ();

        this.cont = cont;
        ServiceLocator locator = ServiceLocator.getInstance ();
        notifHandler =
            (NotificationHandler) locator.lookup ("NotificationHandler", true);
        initDBs (properties, cont);

    }
    
    public Properties getProperties (){
    	return properties;
    }

    /**
     * Does nothing when no handler was found at init, or before init has run.
     */
    public void sendNotification (Notification notif)
    {
        if (notifHandler != null){
            notifHandler.handleNotification (notif, null);
        }
    }

    /**
     * Class names come from the properties with the shown defaults, and each class is created
     * through newInstance, so it needs an accessible no-argument constructor. Any failure is
     * logged and swallowed: if the container DB step fails, the relation DB is never created; if
     * only the relation step fails, the container DB stays set.
     */
    protected void initDBs (Properties properties, MBeanContainer cont)
    {
        try {
            String cdbClassName = properties.getProperty ("MBean.db.class", 
                "no.dravivio.mgt.db.MemoryDBImpl");
            Class cdbClass = Class.forName (cdbClassName);
            MBeanContainerDB containerDB = (MBeanContainerDB) cdbClass.newInstance ();
            containerDB.init (properties, cont);
            MBeanRepository rep = cont.getMBeanRepository ();
            MBeanFactory beanFactory = new MBeanFactoryImpl (rep);
            // eqType is read here once; a later setEquipmentType does not reach this factory.
            beanFactory.setEqId (eqType);
            containerDB.setMBeanFactory (beanFactory);
            setContainerDB (containerDB);

            String rdbClassName = properties.getProperty ("Relation.db.class", 
                "no.dravivio.mgt.relation.RelationServiceDBImpl");
            Class rdbClass = Class.forName (rdbClassName);
            RelationServiceDB relationServiceDB = (RelationServiceDB) rdbClass.newInstance ();
            relationServiceDB.init (properties);
            setRelationDB (relationServiceDB);
        } catch (Exception e){
            log.error ("Failed init ManagedResource", e);
        }
    }

    /** 
     * @see no.dravivio.mgt.ManagedResource#getEquipmentType()
     */
    public String getEquipmentType (){
        return eqType;
    }

    /** 
     * @see no.dravivio.mgt.ManagedResource#getEquipmentTypeVersion()
     */
    public String getEquipmentTypeVersion() {
        return eqTypeVer;
    }

    /** 
     * @see no.dravivio.mgt.ManagedResource#getUserLabel()
     */
    public String getUserLabel (){
        return userLabel;
    }

    public void setUserLabel (String userLabel)
    {
        this.userLabel = userLabel;
    }
    
    /** 
     * @see no.dravivio.mgt.ManagedResource#getAttributes(MOID, String[])
     */
    public AttributeList getAttributes (MOID moid, String[] attributes)
    {
        return getAttributes (moid, attributes, false);
    }

    /** 
     * @see no.dravivio.mgt.ManagedResource#getAttribute(MOID, String)
     */
    public Object getAttribute (MOID moid, String attribute)
    {
        return getAttribute (moid, attribute, false);
    }

    public AxxIterator getIterator (String beanClassName,
            String context, IWhere where, String[] attNames)
    {
        throw new UnsupportedOperationException ("getIterator not impl. for this resource");
    }

    public MOID create (String beanClassName, String context, AttributeList atts)
    {
        throw new UnsupportedOperationException ("create not impl. for this resource");
    }

    public void delete (MOID moid)
    {
        throw new UnsupportedOperationException ("delete not impl. for this resource");
    }

    public Object invoke (MOID moid, String methodName, AttributeList params)
    {
        throw new UnsupportedOperationException ("invoke not impl. for this resource");
    }

    /**
     * Default batch size of one operation.
     */
    public int getMultipleOperationsSize ()
    {
        return 1;
    }

    /**
     * Adds rows in list order and stops at the first failure, so the iterator holds the MOIDs of
     * the rows made before it followed by the exception. Example: with three lists where the
     * second fails, the result is [moid1, exception] and the third is never tried. An element that
     * is not an AttributeList also stops the loop, adding an AttributesOperationException.
     */
    public AxxIterator addRows (MOID tableMoid, List<AttributeList> attLists,
            String rowClassname)
        throws AttributeNotFoundException, InvalidAttributeValueException
    {
        List<Object> holder = new ArrayList<Object>();
        boolean stop = false;
        Iterator<AttributeList> iter = attLists.iterator ();
        while (iter.hasNext () && !stop) {
            Object nextPrm = iter.next ();
            if (!(nextPrm instanceof AttributeList)) {
                stop = true;
                holder.add (new AttributesOperationException ("Wrong parameters!"));
            } else {
                try {
                    MOID next = addRow (tableMoid, (AttributeList)nextPrm, rowClassname);
                    holder.add (next);
                } catch (Exception ex) {
                    stop = true;
                    holder.add (ex);
                }
            }
        }
        return new AxxIteratorWrapper (holder);
    }

    /**
     * Deletes in order and stops at the first failure; the iterator holds each deleted MOID, then
     * the exception that stopped it.
     */
    public AxxIterator deleteRows (MOIDList rowMoids, String rowClassname)
        throws InstanceNotFoundException
    {
        List<Object> holder = new ArrayList<Object>();
        boolean stop = false;
        for (int i=0; i<rowMoids.size() && !stop; i++) {
            try {
                deleteRow (rowMoids.get (i), rowClassname);
                holder.add (rowMoids.get (i));
            } catch (Exception ex) {
                stop = true;
                holder.add (ex);
            }
        }
        return new AxxIteratorWrapper (holder);
    }

    /**
     * Unlike addRows and deleteRows this keeps going after a failure, adding one entry per input:
     * the full current attribute list of a DefaultDynamicMBean after the set, the bare MOID when
     * the bean is another type, or the exception thrown for that entry.
     */
    public AxxIterator editRows (MoAttributeList[] setParams)
    {
        List<Object> holder = new ArrayList<Object>();
        boolean stop = false;
        for (int i = 0; i < setParams.length && !stop; i++) {
            try {
                MOID next = setParams[i].getMOID();
                AttributeList list = setParams[i].getAttributeList();
                Mo instance = getContainerDB().getMBean(next);
                if (instance instanceof DefaultDynamicMBean) {
                    DefaultDynamicMBean bean = (DefaultDynamicMBean) instance;
                    bean.setAttributes (list);
                    // The row as it is now, as addRows gives the rows it made
                    MBeanAttributeInfo[] infos = bean.getMBeanInfo ().getAttributes ();
                    String[] names = new String[infos.length];
                    for (int n = 0; n < infos.length; n++)
                        names[n] = infos[n].getName ();
                    holder.add (new MoAttributeList (next, bean.getAttributes (names)));
                    // Skips the bare-MOID add below, which only the non-dynamic branch should
                    // reach.
                    continue;
                } else {
                    AbstractManagedResource.log.warn ("Unable to set attributes for " + next);
                }
                holder.add (next);
            } catch (Exception ex){
                holder.add(ex);
            }
        }
        return new ThrowableAxxIterator (holder.iterator ());
    }

    /**
     * @see no.dravivio.mgt.ManagedResource#getRID()
     */
    public RID getRID ()
    {
        return rid;
    }
    
    /**
     * A stored dynamic state is applied to the caller's feature object before cloning, so the
     * argument itself is changed too; locked features keep their own state. The list stores the
     * clone, not the argument.
     */
    public void addFeature (Feature feature){
        
        if (features == null)
            features = new FeatureList ();
        
        if (!feature.isLocked ()){
            String featureKey = feature.getKey ();
            Boolean isEnabled = dynamicRegisteredFeatures.get (featureKey);
            if (isEnabled != null)
                feature.setEnabled (isEnabled.booleanValue ());
        }
        feature = (Feature) feature.clone ();
        features.add (feature);
    }
    
    /** 
     * @see no.dravivio.mgt.ManagedResource#getFeatures(boolean)
     */
    public FeatureList getFeatures (boolean onlyEnabled){


        // Creates an empty list on first use so callers never get null. With onlyEnabled false the
        // internal list itself is returned, which setFeatureEnabled relies on to change features
        // in place.
        if (features == null)
            features = new FeatureList ();
        FeatureList result;
        if (onlyEnabled == true){
            result = features.getEnabled ();
        } else {
            result = features;
        }

        return result;
    }
    
    /**
     * Sets the state of a "dynamic" (not locked) feature. The state is 
     * remembered and also applied to unlocked features added later.
     * @param featureKey the feature key
     * @param enabled the featurestate
     */
    public void setFeatureEnabled (String featureKey, boolean enabled){
        
        // The state is stored even when the feature is missing or locked, so it still applies to
        // an unlocked feature with this key added later.
        dynamicRegisteredFeatures.put (featureKey, 
                enabled ? Boolean.TRUE : Boolean.FALSE);
        
        FeatureList list = getFeatures (false);
        Feature feature = list.getFeature (featureKey);
        if (feature != null){
            if (!feature.isLocked ())
                feature.setEnabled (enabled);
            else
                log.warn ("Feature " + featureKey + " is not dynamic, " +
                		"cannot change state");
        } else {
            log.warn ("Feature " + featureKey + " not defined, unable " +
            		"to change state");
        }
        
    }

    protected void setRID (RID rid)
    {
        this.rid = rid;
    }

    protected void setEquipmentType (String eqType)
    {
        this.eqType = eqType;
    }

    /**
     * Does nothing while the equipment type is unset.
     */
    protected void initFeatures () {
        String eq = getEquipmentType ();
        if (eq != null)
        {
            initFeatures (eq);
        }
    }

    /**
     * The parameter shadows the features field; here it is the name of a container in the
     * "features" config type, looked up with the create flag true. The current values are merged
     * first, then the listener is registered so later config changes are merged too.
     */
    protected void initFeatures (String features){

        if (features != null){
            ConfigManager mgr = ConfigManager.Default.lookup ();
            ConfigTypeManager typemgr = mgr.getTypeManager ("features");
            featureContainer = (ConfigContainerImpl<Feature>)typemgr.getContainer (features,
                    true);
            if (featureContainer != null){
                updateFeatures (featureContainer);
                featureContainer.addConfigUpdateListener (featureUpdateListener);
            }
        }
    }

    /**
     * Re-merges from featureContainer on every update event from that container; shutdown removes
     * it again.
     */
    private ConfigUpdateListener featureUpdateListener = 
    									new ConfigUpdateListener()
    {
        public void configUpdated (ConfigUpdateEvent evt)
        {
            updateFeatures(featureContainer);
        }
    };

    /**
     * Calls retainAll on the list's key set with the container's keys, dropping keys the container
     * no longer has, then adds the container's values. CollectionUtils.transform replaces each
     * element of values with the transformer's output, so the list gets clones rather than the
     * container's own Feature objects.
     */
    void updateFeatures (ConfigContainerImpl<Feature> cont)
    {
        FeatureList list = getFeatures (false);
        Collection<String> old_keys = list.keySet ();
        Collection new_keys = cont.keySet ();
        old_keys.retainAll (new_keys);
        Collection<Feature> values = cont.values ();
        CollectionUtils.transform (values, cloneTransformer);
        list.addAll (values);
    }

    /**
     * Clones each feature, passing null through unchanged.
     */
    private static Transformer cloneTransformer = new Transformer(){
        public Object transform (Object arg){
            return (arg == null) ? null : ((Feature)arg).clone ();
        }
    };

    public MBeanContainerDB getContainerDB (){
        return containerDB;
    }

    public RelationServiceDB getRelationDB ()
    {
        return relationServiceDB;
    }

    public void setContainerDB (MBeanContainerDB mcdb){
        containerDB = mcdb;
    }

    public void setRelationDB (RelationServiceDB rsdb)
    {
        relationServiceDB = rsdb;
    }

    public void startup(){
    }

    /**
     * Order: shutdown listeners first, then, if asked, removal of this RID's data from the
     * container DB, then detaching the feature listener and clearing the constraint repository.
     * With removeActiveAlarms true the container DB must be set, as it is used without a null
     * check.
     */
    public void shutdown (boolean removeActiveAlarms){
        Iterator<ShutdownListener> iter = shutdownListeners.iterator();
        while (iter.hasNext()){
            ShutdownListener element = iter.next();
            element.shutdown(this);
        }
        if (removeActiveAlarms)
            getContainerDB().deleteMResource (getRID ());
        if (featureContainer != null)
            featureContainer.removeConfigUpdateListener (featureUpdateListener);
        
        if(constraintRepository != null)
            constraintRepository.clear();
    }

    public void addShutdownListener(ShutdownListener shutdownListener) {
        synchronized (shutdownListeners) {
            shutdownListeners.add(shutdownListener);
        }
    }

    public void removeShutdownListener(ShutdownListener shutdownListener) {
        synchronized (shutdownListeners) {
            shutdownListeners.remove(shutdownListener);
        }
    }
    
    /**
     * Default with no query support: always an empty iterator.
     */
    public AxxIterator queryMBeans(MOID moid, QueryExp exp){
        return EmptyIterator.getInstance();
    }
    
    /**
     * When the synch loader manager has neither a relation nor an instance loader for the path,
     * the loader manager answers if one is set; otherwise the databases do. An empty path gives an
     * empty list, and a RelationNotFoundException is logged and also gives an empty list. When the
     * synch loader manager has a loader, it answers directly.
     */
    public MOIDList queryMBeans(QueryPath qp){
        MOIDList result = new MOIDList();
        if (!getSynchLoaderManager().hasRelationLoader(qp) && 
        		!getSynchLoaderManager().hasInstanceLoader(qp)){
            if ( ( getLoaderManager () != null ) && ( result.size () == 0 ))
                result = getLoaderManager ().queryMBeans (qp);
            else
                try {
                    QueryPathElement[] path = qp.getQueryPathElements();
                    if (path.length > 0) {
                        QueryPathElement qpe = path[0];
                        // A single element with no relation type and no roles is a plain instance
                        // lookup in the container DB; any other path goes to the relation DB,
                        // whose results are reduced to their MOIDs.
                        if ((path.length == 1) && (qpe.getRelationType() == null) && (qpe.getRoleFrom() == null) && (qpe.getRoleTo() == null)) {
                            MBeanContainerDB conDB = getContainerDB();
                            MOID moid = qpe.getElementMOID();
                            result = conDB.find(moid, (QueryPath)null);
                        } else {
                            RelationServiceDB relDB = getRelationDB();
                            RelationResult[] res = relDB.queryMBeans(qp);
                            result = new MOIDList();
                            for (int i = 0; i < res.length; i++) {
                                RelationResult rel = res[i];
                                result.add(rel.getMOID());
                            }
                        }
                    } else
                        result = new MOIDList();
                } catch (RelationNotFoundException e) {
                    log.error("query on DB", e);
                    result = new MOIDList();
                }
        } else
            result = getSynchLoaderManager().queryMBeans(qp);
        return result;
    }
    
    public MOIDList queryMBeans(MOID moid)
    {
         // Wraps the MOID alone in a one-element path, leaving the element's other constructor
         // arguments null, and queries through the path method.
         QueryPathElement elt = new QueryPathElement(null, null, null, moid, null);
         QueryPathElement elts[] = new QueryPathElement[1];
         elts[0] = elt;
         QueryPath path = new QueryPath(elts);
         return queryMBeans(path);
    }

    public ManagedResource getResourceImpl ()
    {
        return this;
    }


    /**
     * True when the query finds at least one MOID; a RemoteException is treated as the object not
     * existing.
     */
    public boolean exists (MOID moid)
    {
        try
        {
            MOIDList list = queryMBeans (moid);
            return !list.isEmpty ();
        } catch ( RemoteException re)
        {
            return false;
        }
    }

    /**
     * Default of no wait after a set.
     */
    public long getDelayAfterSet (MOID moid)
    {
        return 0;
    }

    /**
     * Uses only the RID, matching equals; with a null RID the hash is 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode ()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((rid == null) ? 0 : rid.hashCode ());
        return result;
    }

    @Override
    public boolean equals (Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so instances of different subclasses are never equal even with
        // equal RIDs; two instances of one class with null RIDs are equal.
        if (getClass () != obj.getClass ())
            return false;
        AbstractManagedResource other = (AbstractManagedResource) obj;
        if (rid == null)
        {
            if (other.rid != null)
                return false;
        } else if (!rid.equals (other.rid))
            return false;
        return true;
    }

}
