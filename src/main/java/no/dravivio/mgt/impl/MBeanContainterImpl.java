/*
 * Routes management operations on managed objects, each named by a MOID, to the ManagedResource
 * registered under the MOID's RID, and uses a default DB-backed resource when the RID is null.
 * Single-object calls look up the resource, fetch the bean from its container DB, attach a fresh
 * MBeanContext, and then either call the DynamicMBean interface or use reflection on public
 * getters, setters and operations. Afterwards they write the bean back with updateMBean. Batches
 * run in three passes: prepare get requests, execute against the resource in ordered sub-batches,
 * then rebuild get results through the bean. Feature lists from the default and specific resources
 * are merged, adjusted per subject for licence and permission, and used to filter MBeanInfo. init
 * must run before startup, because startup depends on the names and repository that init sets.
 */
package no.dravivio.mgt.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.lm.LicenseUtil;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.mgt.AbstractDynamicMBean;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.BatchSet;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.DynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MGTRuntimeException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.ResourceNotFoundException;
import no.dravivio.mgt.TransactionException;
import no.dravivio.mgt.TransientDynamicMBean;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.OCNotification;
import no.dravivio.mgt.notification.ODNotification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RelationServiceDB;
import no.dravivio.mgt.relation.RelationType;
import no.dravivio.mgt.relation.RelationTypeNotFoundException;
import no.dravivio.mgt.relation.Role;
import no.dravivio.mgt.relation.RoleProp;
import no.dravivio.mgt.relation.RoleType;
import no.dravivio.mgt.relation.RoleTypeNotFoundException;
import no.dravivio.mgt.relation.StrictRelationException;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.DefaultCompositeRule;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.FeaturePermission;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public final class MBeanContainterImpl extends DefaultBaseService implements
    MBeanContainer {
  private static final Logger cat = Logger.getLogger("mgt.MBeanContainer");

  /**
   * Registered resources keyed by RID. insertMResource only adds a RID that is absent, and
   * deleteMResource removes it; startup puts the default resource here under defaultRID.
   */
  private Map<RID, ManagedResource> mResourcePool = new ConcurrentHashMap<RID, ManagedResource>();

  /**
   * Assigned in startup and looked up again lazily by managementServer() while it is still null.
   */
  private ManagementServer mManagementServer;
  private NotificationHandler mNotificationHandler;
  private RelationService mRelationService;
  /**
   * Shared generator for the sequence numbers of the AVC, object-creation and object-deletion
   * notifications sent from this class.
   */
  private SequenceNumberGenerator seqNrGenerator = SequenceNumberGenerator
      .getInstance();
  /**
   * Created in init; getMBeanInfo's static fallback and the descendant-class queries dereference
   * it, so they need init to have run first.
   */
  private MBeanRepository repository;
  /**
   * Used whenever a MOID carries no RID; getMResource(null) returns defaultMR, and startup
   * registers it in the pool under this RID.
   */
  private RID defaultRID = new RID("DBResource");
  private ManagedResource defaultMR = new DBResource(defaultRID);
  /**
   * Caches, per class name, whether the class is assignable to DynamicMBean, so Class.forName runs
   * at most once per name after the first lookup stores its result.
   */
  private Map<String, Boolean> dynamicMBeanClassCache = new ConcurrentHashMap<String, Boolean>();
  /**
   * Service names for the notification handler and the management server, read from properties in
   * init and resolved through ServiceLocator in startup.
   */
  private String handlerName1;
  private String handlerName2;

  public MBeanContainterImpl() throws DBErrorException {

    // Keys are Class.toString() of each primitive, e.g. int.class.toString() gives "int". A
    // signature string "int" therefore resolves to int.class, which Class.forName cannot load.
    // Field initializers run before this body, so primitiveClasses already exists here even though
    // it is declared at the end.
    primitiveClasses.put(boolean.class.toString(), boolean.class);
    primitiveClasses.put(char.class.toString(), char.class);
    primitiveClasses.put(byte.class.toString(), byte.class);
    primitiveClasses.put(short.class.toString(), short.class);
    primitiveClasses.put(int.class.toString(), int.class);
    primitiveClasses.put(long.class.toString(), long.class);
    primitiveClasses.put(float.class.toString(), float.class);
    primitiveClasses.put(double.class.toString(), double.class);

    // The view-only cache field has no initializer, so it is created here;
    // resetViewOnlyFeatureCache replaces it later.
    viewOnlyFeatureCache = new ConcurrentHashMap<RID, Boolean>();
  }

  /**
   * @return the repository
   */
  public MBeanRepository getMBeanRepository() {
    return repository;
  }

  /**
   * Is the MBean represented by the MOID a transient MBean?
   * 
   * @param moid
   * @return true of the MBean is a TransientDynamicMBean, else false.
   */
  public boolean isTransientMBean(MOID moid) {
    // Returns false when the RID is not registered or the bean is not in the container DB. A null
    // RID is looked up in the default resource.
    boolean retval = false;
    if (getMResource(moid.getResourceId()) != null) {
      try {
        Mo bean = getMResource(moid.getResourceId()).getContainerDB().getMBean(
            moid);
        if (bean instanceof TransientDynamicMBean) {
          retval = true;
        }
      } catch (InstanceNotFoundException e) {
        retval = false;
      }
    }
    return retval;
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#insertMResource
   */
  public void insertMResource(ManagedResource mr) throws DBErrorException {
    RID rid = mr.getRID();
    // A RID already in the pool keeps its existing resource, and the new one is neither stored nor
    // initialised.
    if ((rid != null) && (mResourcePool.get(rid) == null)) {
      // The resource enters the pool before init runs, so lookups by its RID made during its own
      // init already find it.
      mResourcePool.put(rid, mr);
      Properties properties = getProperties();
      mr.init(properties, this);
      if (cat.isDebugEnabled())
        cat.debug("insertMResource: " + mr.getRID().getId());
    } else {
      if (cat.isDebugEnabled())
        cat.debug("insertMResource: The ManagedResource "
            + mr.getRID().getId() + " allready exists.");
    }
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#deleteMResource
   */
  public void deleteMResource(RID rid) throws ResourceNotFoundException,
      DBErrorException {
    // An unregistered RID throws ResourceNotFoundException; a null RID resolves to the default
    // resource.
    ManagedResource resource = getMResourceWithException(rid);
    try {
      // Shutdown failures are logged and swallowed so the DB entry and pool entry are still
      // removed.
      resource.shutdown(true);
    } catch (Throwable t) {
      cat.error("deleteMResource", t);
    }
    MBeanContainerDB containerDB = resource.getContainerDB();
    containerDB.deleteMResource(rid);
    if (rid != null) {
      mResourcePool.remove(rid);
    }
    if (cat.isDebugEnabled())
      cat.debug("deleteMResource: " + rid);
  }

  public MOID create(MOID moid, Object[] params, String[] sigs)
      throws ReflectionException, MBeanException,
      InstanceAlreadyExistsException, InstanceNotFoundException,
      DBErrorException, TransactionException {
    MOID result = null;
    // Signature strings become Class objects before the DB is touched; an unloadable name fails
    // here with ReflectionException.
    Class<?>[] signatures = convertToClasses(sigs);
    Mo createdMo = null;
    RID rid = moid.getResourceId();
    if (rid == null) {
      // The MOID is rebuilt with the same class name and object id but the default RID, so the
      // created object belongs to the default resource.
      rid = defaultRID;
      String oid = moid.getObjectId() == null ? null : moid.getObjectId()
          .toString();
      moid = new MOID(moid.getClassname(), oid, rid);
      // The warning is only emitted when debug logging is enabled.
      if (cat.isDebugEnabled())
        cat.warn("No RID, using default resource!");
    }
    createdMo = getMResourceWithException(rid).getContainerDB().create(moid,
        params, signatures);
    // A null result from the container DB is logged and the method returns null instead of a MOID.
    if (createdMo == null) {
      cat.error("create MO returned null for MOID:" + moid);
    } else {
      result = createdMo.getId();
    }
    return result;
  }

  public void delete(MOID moid) throws DBErrorException, TransactionException {
    RID rid = moid.getResourceId();
    // A null RID yields the default resource; only an unregistered non-null RID reaches the
    // InstanceNotFoundException branch.
    ManagedResource mr = getMResource(rid);
    if (mr != null) {
      try {
        MBeanContainerDB containerDB = mr.getContainerDB();
        containerDB.delete(moid);
      } catch (InstanceNotFoundException e) {
        cat.debug("delete:Instance not found");
      } catch (Exception ex) {
        // Any other failure from the container DB is logged and rethrown as TransactionException
        // with the original as cause.
        cat.error("delete caught " + ex.getClass().getName()
            + " during commit.", ex);
        throw new TransactionException("Error during commit!!", ex);
      }
    } else {
      throw new InstanceNotFoundException("The specified resource was not found");
    }
  }

  /**
   * Builds the info in order: the live bean's own info for dynamic classes with an object id, else
   * static info from the repository, then feature filtering, then the view-only rewrite. A null
   * MOID returns null after logging a stack trace.
   */
  public MBeanInfo getMBeanInfo(MOID moid) {
    MBeanInfo result = null;

    if (moid == null) {
      cat.error("getMBeanInfo invoked with null param", new Exception()
          .fillInStackTrace());
      return null;
    }

    String beanClassname = moid.getClassname();

    try {
      ManagedResource mr = getMResourceWithException(moid.getResourceId());

      // Only instance MOIDs of classes that may be dynamic read info from the live bean;
      // class-level MOIDs go straight to the repository.
      if (moid.getObjectId() != null && isDynamicMBeanClass(beanClassname)) {
        // Could this possibly be a DynamicMBean ?
        // Get a reference to the database bean
        DynamicMBean bean = (DynamicMBean) mr.getContainerDB().getMBean(moid);
        // Get the bean meta data
        result = bean.getMBeanInfo();
      }

    } catch (InstanceNotFoundException infe) {
      if (cat.isDebugEnabled())
        cat.debug("Could not get dynamic MBeanInfo from " + moid, infe);
    }

    // Also reached when the dynamic lookup failed with InstanceNotFoundException, so a missing
    // instance falls back to static configuration.
    if (result == null) {
      // Does not seem to be a dynamic MBean
      // Get MBean meta data from static configuration
      try {
        result = repository.getMBeanInfo(moid);
      } catch (ReflectionException ex) {
        cat.error("Failed getting static MBeanInfo for " + moid, ex);
      }
    }

    if (result != null) {
      // filterInfo may return null when the whole MBean is disabled by features; the view-only
      // step is then skipped.
      result = filterInfo(moid, result);
      // Check if view only features is activated
      RID rid = moid.getResourceId();
      // Without a RID there is no per-resource view-only cache entry, so the filtered info is
      // returned unchanged.
      if (rid == null)
        return result;
      // The view_only_user feature is evaluated once per RID and cached. getFeature returns a
      // disabled placeholder for unknown keys, so the cached value is simply whether the feature
      // is enabled.
      Boolean viewOnlyFeatureEnabled = viewOnlyFeatureCache.get(rid);
      if (viewOnlyFeatureEnabled == null) {
        Feature feature = getFeature(moid, "view_only_user");
        viewOnlyFeatureEnabled = feature != null && feature.isEnabled();
        viewOnlyFeatureCache.put(rid, viewOnlyFeatureEnabled);
      }
      if (viewOnlyFeatureEnabled && result != null) {
        result = setReadOnly(moid, result);
      }
    }

    return result;
  }

  /**
   * Replacing the map makes the next getMBeanInfo call recompute the view_only_user state for
   * every RID.
   */
  public void resetViewOnlyFeatureCache() {
    viewOnlyFeatureCache = new ConcurrentHashMap<RID, Boolean>();
  }

  /**
   * @param moid
   * @param info
   */
  private MBeanInfo setReadOnly(MOID moid, MBeanInfo info) {
    // List of attribute infos that should be made read only
    List<MBeanAttributeInfo> tmp = new ArrayList<MBeanAttributeInfo>();
    // Every attribute is set to ACCESS_READ with TABLE_NONE, and the modified list is written back
    // as the info's attribute array. An immutable MBeanInfo is cloned before setAttributes is
    // called on it.
    tmp.addAll(Arrays.asList(info.getAttributes()));
    ListIterator<MBeanAttributeInfo> iter = tmp.listIterator();
    while (iter.hasNext()) {
      MBeanAttributeInfo att = iter.next();
      att.setAccess(MBeanAttributeInfo.ACCESS_READ);
      att.setTableAccess(MBeanAttributeInfo.TABLE_NONE);
      if (!info.isMutable()) {
        info = (MBeanInfo) info.clone();
      }
    }
    info.setAttributes(tmp
        .toArray(new MBeanAttributeInfo[tmp.size()]));

    return info;
  }

  /**
   * @param beanClassname
   * @return
   */
  private boolean isDynamicMBeanClass(String beanClassname) {
    if (beanClassname == null) {
      return false;
    }
    Boolean found = dynamicMBeanClassCache.get(beanClassname);
    if (found != null) {
      return found.booleanValue();
    }
    // Defaults to true so that a class not loadable here is still treated as possibly dynamic;
    // getMBeanInfo then asks the bean instance, and falls back to the repository if that fails.
    boolean bool = true;
    try {
      bool = DynamicMBean.class.isAssignableFrom(Class.forName(beanClassname));
    } catch (ClassNotFoundException cfe) {
    }
    // Both outcomes are cached, including the true recorded for a ClassNotFoundException.
    dynamicMBeanClassCache.put(beanClassname, Boolean.valueOf(bool));
    return bool;
  }

  /**
   * 
   * @param moid
   *          MOID where info should be filtered for
   * @param info
   *          info to be filtered
   * @return
   */
  private MBeanInfo filterInfo(MOID moid, MBeanInfo info) {
    // A MOID without resource uses the default resource
    RID rid = moid.getResourceId();
    ManagedResource res = null;
    if (rid != null) {
      // An unregistered RID gives a null resource, and the info is then returned without any
      // filtering.
      res = mResourcePool.get(rid);
    } else {
      res = defaultMR;
      rid = defaultRID;
    }
    if (res != null) {
      // Check the MBean.
      FeatureList flist = res.getFeatures(false);
      FeatureList parentF = null;
      // Non-default resources also consult the default resource's features, so an item enabled in
      // either list stays visible.
      if (!rid.equals(defaultRID)) {
        parentF = defaultMR.getFeatures(false);
      }
      // The whole MBean is hidden (null) only when its info declares feature keys and neither
      // feature list enables it.
      if (info.hasFeatureKeys() && !flist.isEnabled(info)
          && ((parentF == null) || !parentF.isEnabled(info))) {
        info = null;
      }
      // Check each attribute depending on featurekey.
      if (info != null) {
        // Make copy of MBeanInfo if needed

        // Check each attribute
        boolean copyMade = false;
        MBeanAttributeInfo[] atts = info.getAttributes();
        for (int i = 0; i < atts.length; i++) {
          MBeanAttributeInfo attributeInfo = atts[i];
          // Check if the attribute is disabled by feature
          if (!flist.isEnabled(attributeInfo)) {
            // An attribute is removed only when neither the resource's nor the default resource's
            // features enable it. The info is cloned before removal so the shared instance from
            // the bean or repository is not altered.
            if ((parentF == null) || !parentF.isEnabled(attributeInfo)) {
              if (!copyMade)
                info = (MBeanInfo) info.clone();
              info.removeAttribute(attributeInfo.getName());
            }
            // select constraints of feature dependent attributes
          } else if (attributeInfo.hasFeatureDependentConstraints()) {
            if (!copyMade)
              info = (MBeanInfo) info.clone();
            attributeInfo = info.getAttribute(attributeInfo.getName());
            attributeInfo.selectConstraintId(flist);
          }
        }
      }
    }
    return info;
  }

  public Object invoke(MOID moid, String method, Object[] args, String[] sigs)
      throws OperationException, MBeanException {
    if (cat.isDebugEnabled())
      cat.debug("invoke(MOID:" + moid.toString() + "," + method
          + ",args*,sigs*)");

    Object returnValue = null;
    // Uses a direct container DB lookup, so unlike getAttribute there is no queryMBeans retry when
    // the bean is not yet loaded.
    ManagedResource mr = getMResourceWithException(moid.getResourceId());
    try {
      MBeanContainerDB contDB = mr.getContainerDB();
      Mo bean = contDB.getMBean(moid);

      // Each call attaches a fresh context bound to the MOID's resource before the bean runs.
      setContext(bean, moid.getResourceId());

      // Dynamic beans dispatch the operation themselves; others go through reflection on a public
      // method matching the name and signature.
      if (bean instanceof DynamicMBean) {
        returnValue = ((DynamicMBean) bean).invoke(method, args, sigs);
      } else {
        returnValue = invoke(bean, method, args, sigs);
      }

      try {
        // The bean is written back after the operation so state changed by it is kept in the
        // container DB; a vanished bean is only logged.
        getMResource(moid.getResourceId()).getContainerDB().updateMBean(bean);
      } catch (InstanceNotFoundException infe) {
        cat.debug("Failed updating MBean after invoke", infe);
      }

    } catch (DBErrorException ex) {
      throw ex;
    } catch (InstanceNotFoundException ex) {
      throw ex;
    }

    // Ensure that the return value (if it is a ContainerId) has the right RID.
    EnsureContainerIdClosure.ensureContainerIds(mr, returnValue);

    return returnValue;
  }

  public Object getAttribute(MOID moid, String attribute)
      throws OperationException, MBeanException {
    if (cat.isDebugEnabled())
      cat.debug("getAttribute(" + moid.toString() + "," + attribute + ")");

    // Find RID for the MOID so that the following operations can be performed
    // on the right MR.
    RID rid = moid.getResourceId();
    ManagedResource mres = getMResourceWithException(rid);
    MBeanContainerDB contDB = mres.getContainerDB();
    // getMBeanInstance queries the resource once if the bean is not yet in the container DB.
    Mo bean = getMBeanInstance(moid, contDB, mres);
    setContext(bean, moid.getResourceId());
    Object retval = null;
    // May block the caller until the resource's delay-after-set has passed since the bean's last
    // set.
    checkDelayAfterSet(moid, mres, bean);
    if (bean instanceof DynamicMBean) {
      // Let bean itself handle the getAttribute
      retval = ((DynamicMBean) bean).getAttribute(attribute);
    } else {
      Class<? extends Mo> beanClass = bean.getClass();
      // Find method to be invoked
      Method method = findMethod(beanClass, "get" + attribute);
      // try a getter starting with is instead (boolean)
      if (method==null) {
    	  method = findMethod(beanClass, "is" + attribute);
      }
      if (method == null) {
        String msg = "Failed getting attribute " + moid + "." + attribute;
        try {
          // The NoSuchMethodException is created only to log it with a stack trace and carry it as
          // the cause of the ReflectionException.
          throw new NoSuchMethodException(msg);
        } catch (NoSuchMethodException nsme) {
          cat.error(msg, nsme);
          throw new ReflectionException(nsme);
        }
      }
      // Invoke the method
      retval = invokeMethod(method, bean, null);
    }

    // Getters may change bean state, so the bean is written back as invoke does.
    getMResource(moid.getResourceId()).getContainerDB().updateMBean(bean);

    // Ensure container id has the correct rid
    EnsureContainerIdClosure.ensureContainerIds(mres, retval);

    return retval;
  }

  private void checkDelayAfterSet(MOID moid, ManagedResource mres, Mo bean) {
    // Only a positive delay has any effect. Example: delay 500 ms and last set 200 ms ago gives
    // diff 200, so the thread sleeps 300 ms; a last set 600 ms ago gives no sleep.
    long delayAfterSet = mres.getDelayAfterSet(moid);
    if (delayAfterSet > 0) {
      if (bean instanceof DefaultMo) {
        long lastSetTimeStamp = ((DefaultMo) bean).getLastSetTimeStamp();
        long diff = System.currentTimeMillis() - lastSetTimeStamp;
        if (diff < delayAfterSet) {
          try {
            // An interrupted sleep is ignored and the read proceeds early.
            Thread.sleep(delayAfterSet - diff);
          } catch (InterruptedException e) {
          }
        }
      } else {
        // Only DefaultMo records a last-set timestamp, so other bean types cannot be delayed and
        // only a warning is logged.
        cat.warn("" + moid
            + " has delay after set specified, but does not extend DefaultMo");

      }
    }
  }

  public void setAttribute(MOID moid, Attribute attribute)
      throws OperationException {
    ManagedResource mr = getMResourceWithException(moid.getResourceId());
    try {
      MBeanContainerDB contDB = mr.getContainerDB();
      Mo bean = getMBeanInstance(moid, contDB, mr);
      setContext(bean, moid.getResourceId());
      // pSetAttribute also sends the AVC notification, so it is sent before the timestamp below is
      // updated.
      pSetAttribute(moid, bean, attribute);
      if (bean instanceof DefaultMo) {
        ((DefaultMo) bean).setLastSetTimeStamp(System.currentTimeMillis());
      }
    } catch (SystemException oe) {
      // SystemException subclasses pass through unchanged; any other exception becomes
      // TransactionException carrying only the class name and message.
      throw oe;
    } catch (Exception e) {
      cat.error("setAttribute failed", e);
      throw new TransactionException(e.getClass().getName() + ": "
          + e.getMessage());
    }
  }

  private void pSetAttribute(MOID moid, Mo bean, Attribute attribute)
      throws OperationException, MBeanException {
    if (cat.isDebugEnabled()) {
      String output = "setAttribute(" + moid.toString() + ","
          + attribute.toString() + ")";
      cat.debug(output);
    }

    Class<? extends Mo> beanClass = bean.getClass();

    if (bean instanceof DynamicMBean) {
      // Delegate to DynamicMBean
      ((DynamicMBean) bean).setAttribute(attribute);
    } else {
      String attId = attribute.getName();
      // A setter is found by name only ("set" plus attribute name); its parameter type is checked
      // only when invoked.
      Method method = findMethod(beanClass, "set" + attId);

      if (method == null) {
        String msg = "Requested method not found(set" + attId + ")";
        cat.error(msg);
        // This exception type is what setAttributes collects per attribute while it keeps setting
        // the rest.
        throw new AttributeOperationException(moid, attId, msg);
      }
      Object[] arg = new Object[1];
      arg[0] = attribute.getValue();

      invokeMethod(method, bean, arg);
    }
    // The bean is persisted before the read-back below, which fetches the bean again from the
    // container DB.
    getMResource(moid.getResourceId()).getContainerDB().updateMBean(bean);
    
    try {
    	// create and send a notification
    	// find value from MO after it has been set, no reason to send old
    	// values in the AVC
    	Object newValue = getAttribute(moid, attribute.getName());
    	Attribute newAttr = new Attribute(attribute.getName(), newValue);
    	AttributeList attrList = new AttributeList();
    	attrList.add(newAttr);
    	long seq = seqNrGenerator.getSequnceNumber();
    	AVCNotification notif = new AVCNotification(moid, seq, attrList);
    	// The AVC is sent with a null handback on the notification handler set in startup.
    	mNotificationHandler.handleNotification(notif, null);
    } catch (ReflectionException e) {
    	// If this happens there is no get method available and thus no
       	// reason to generate AVC
    	cat.debug("No getter method exists", e);
    }
  }

  public AttributeList getAttributes(MOID moid, String[] attributes)
      throws OperationException, MBeanException {
    // Find RID for the MOID so that the following operations can be performed
    // on the right MR.
    RID rid = moid.getResourceId();
    ManagedResource mr = getMResourceWithException(rid);
    MBeanContainerDB contDB = mr.getContainerDB();
    Mo bean = getMBeanInstance(moid, contDB, mr);
    setContext(bean, moid.getResourceId());
    checkDelayAfterSet(moid, mr, bean);
    AttributeList attrList;
    // Dynamic beans build the whole list themselves; otherwise each attribute is read with
    // getAttribute.
    if (bean instanceof DynamicMBean) {
      // OK found the bean.
      // Check if the bean implements DynamicMBean
      attrList = ((DynamicMBean) bean).getAttributes(attributes);

    } else {
      attrList = new AttributeList(attributes.length);
      for (int i = 0; i < attributes.length; i++) {
        try {
          Object attributeValue = getAttribute(moid, attributes[i]);
          Attribute attr = new Attribute(attributes[i], attributeValue);
          attrList.add(attr);
        } catch (Exception ex) {
          attrList.setContainsException(true);
          attrList.add(new Attribute(attributes[i], ex));
        }
      }
    }
    if (attrList.containsException()) {
      // After any failure the resource is queried for this MOID; the result is discarded and the
      // list is returned as is.
      mr.queryMBeans(moid);
    }
    // Object identifiers in all values are given this resource's RID.
    EnsureContainerIdClosure.ensureContainerIds(mr, attrList);
    return attrList;
  }

  /**
   * @param moid
   * @param contDB
   * @param mr
   * @return
   */
  private Mo getMBeanInstance(MOID moid, MBeanContainerDB contDB,
      ManagedResource mr) {
    Mo bean;
    try {
      bean = contDB.getMBean(moid);
    } catch (InstanceNotFoundException ex) {
      // One retry: the query loads the bean into the container DB. A second miss propagates
      // InstanceNotFoundException to the caller.
      mr.queryMBeans(moid);
      bean = contDB.getMBean(moid);
    }
    return bean;
  }

  public void setAttributes(MOID moid, AttributeList attributes)
      throws OperationException {

    try {
      ManagedResource mr = getMResourceWithException(moid.getResourceId());
      MBeanContainerDB contDB = mr.getContainerDB();
      Mo bean = getMBeanInstance(moid, contDB, mr);

      setContext(bean, moid.getResourceId());

      if (bean instanceof DynamicMBean) {
        ((DynamicMBean) bean).setAttributes(attributes);
      } else {
        // Failed attributes are collected so every attribute is attempted; the combined exception
        // is thrown only after the loop. Other exception types end the loop at once.
        AttributesOperationException asse = null;
        Iterator<Attribute> iter = attributes.iterator();
        while (iter.hasNext()) {
          Attribute attr = iter.next();
          try {
            pSetAttribute(moid, bean, attr);
          } catch (AttributeOperationException ase) {
            if (asse == null)
              asse = new AttributesOperationException();
            asse.add(ase);
          }
        }
        if (asse != null)
          throw asse;
      }
      // Reached only when all sets succeeded, so a partly failed batch leaves the last-set
      // timestamp unchanged.
      if (bean instanceof DefaultMo) {
        ((DefaultMo) bean).setLastSetTimeStamp(System.currentTimeMillis());
      }
    } catch (SystemException se) {
      throw se;
    } catch (AxxRuntimeException are) {
      // The message from the exception's own message object is preferred, with getMessage as the
      // fallback.
      if (are.getMsg() != null) {
        throw new OperationException(are.getMsg().getMsg(), moid);
      } else {
        throw new OperationException(are.getMessage(), moid);
      }
    } catch (Exception e) {
      cat.error("Failed setting atts on " + moid, e);
      throw new TransactionException(e.getClass().getName() + ": "
          + e.getMessage());
    }
  }

  public Batch executeBatch(Batch batch) {
    List<BatchOp> batchList = batch.getBatchList();
    // All operations run against the resource of the first operation's MOID; an empty batch list
    // makes get(0) throw IndexOutOfBoundsException.
    MOID moid = batchList.get(0).getMoid();
    ManagedResource mr = getMResourceWithException(moid.getResourceId());
    // The three passes must run in this order: pre-processing rewrites get requests, execution
    // fills results, and post-processing rebuilds them through the beans.
    preExecuteBatch(mr, batch);
    executeBatch(mr, batch);
    postExecuteBatch(mr, batch);

    // The batch runs to completion first; then the exception of the first failed operation is
    // thrown, otherwise the batch is returned with results stored on its operations.
    if (batch.hasErrors()) {
      BatchOp op = batch.getFirstBatchOpWithError();
      if (op != null) {
        throw op.getException();
      }
    }
    return batch;
  }

  private void preExecuteBatch(ManagedResource mr, Batch batch) {
    List<BatchOp> batchList = batch.getBatchList();
    int size = batchList.size();
    for (int opNum = 0; opNum < size; opNum++) {
      BatchOp op = batchList.get(opNum);
      // Only operations of type 5 are pre-processed; they are handled as BatchGet.
      switch (op.getType()) {
      case 5:
        BatchGet getOp = (BatchGet) op;
        try {
          preExecuteBatchGet(mr, getOp);
        } catch (Exception se) {
          // A failing pre-step is printed and skipped so the remaining operations are still
          // prepared.
          se.printStackTrace();
        }
        break;
      }
    }
  }

  private void preExecuteBatchGet(ManagedResource mr, BatchGet getOp) {
    MOID moid = getOp.getMoid();
    Mo bean = null;
    try {
      // A missing bean leaves bean null, which fails the instanceof check, so the request is left
      // unchanged.
      bean = mr.getContainerDB().getMBean(moid);
    } catch (InstanceNotFoundException infe) {

    }
    if (bean instanceof DynamicMBean) {
      DynamicMBean aBean = (DynamicMBean) bean;
      MBeanInfo beanInfo = aBean.getMBeanInfo();
      BusinessRuleDefinition[] brDefs = beanInfo.getBusinessRuleDefinitions();
      // Business rules may compute results from source attributes the caller did not ask for, so
      // those sources are added to the request. Example: request ["A"] with a rule needing "B"
      // becomes ["A", "B"].
      if (brDefs != null && brDefs.length > 0) {
        String[] orgAtts = getOp.getAttributes();
        List<String> attsToGet = new ArrayList<String>(Arrays.asList(orgAtts));
        DefaultCompositeRule rules = DefaultCompositeRule.createCompositeRule(
            attsToGet, brDefs);
        Set<String> missingRequiredSourceAtts = rules
            .getMissingRequiredSourceAtts(new HashSet<String>(attsToGet));
        if (!missingRequiredSourceAtts.isEmpty()) {
          attsToGet.addAll(missingRequiredSourceAtts);
          String[] newAttNames = attsToGet.toArray(new String[attsToGet.size()]);
          getOp.setAttributes(newAttNames);
        }
      }
    }
  }

  private void executeBatch(ManagedResource mr, Batch batch) {
    // Holds consecutive operations the resource can execute itself; it is flushed whenever a
    // bean-local set must run, so operations keep their order.
    Batch subBatch = new Batch(batch.getOperationMode());
    List<BatchOp> batchList = batch.getBatchList();
    int size = batchList.size();
    for (int opNum = 0; opNum < size; opNum++) {
      BatchOp op = batchList.get(opNum);
      switch (op.getType()) {
      case 3:
        BatchSet setOp = (BatchSet) op;
        MoAttributeList moAtts = setOp.getAttributes();
        MOID moid = moAtts.getMOID();
        // Operations of type 3 are handled as BatchSet; the bean is fetched from the container DB
        // without a queryMBeans retry.
        MBean bean = (MBean) (mr.getContainerDB()).getMBean(moid);
        if (bean instanceof DynamicMBean) {
          boolean hasLocalSetters = false;
          Iterator<Attribute> iter = moAtts.iterator();
          while (iter.hasNext()) {
            Attribute att = iter.next();
            // One attribute with a bean-local setter is enough to run the whole set on the bean
            // instead of the resource.
            if (att != null && bean.hasLocalSetter(att.getName())) {
              hasLocalSetters = true;
              break;
            }
          }
          if (!hasLocalSetters) {
            // Sets the resource can apply are deferred to the current sub-batch.
            subBatch.addBatchOperation(op);
          } else {
            DynamicMBean dBean = (DynamicMBean) bean;
            // Earlier queued operations are executed first so they reach the resource before this
            // local set.
            mr.executeBatch(subBatch);
            try {
              AttributeList result = dBean.setAttributes(moAtts
                  .getAttributeList());
              setOp.setResult(result);
              // A fresh sub-batch starts after the local set, so the flushed operations are not
              // sent a second time.
              subBatch = new Batch(batch.getOperationMode());
            } catch (MBeanException e) {
              SystemException se = new ApplicationException(
                  "Custom set operation failed during batch operation", e);
              setOp.setException(se);
              // The failure is stored on the operation and thrown, which ends this pass; the
              // remaining operations and postExecuteBatch do not run.
              throw se;
            }
          }
        }
        break;
      case 5:
        // The get is queued before handleBatchGet rewrites it; the same object is rewritten, so
        // the resource later sees the mapped attribute names.
        subBatch.addBatchOperation(op);
        BatchGet getOp = (BatchGet) op;
        handleBatchGet(mr, getOp);
        break;
      default:
        subBatch.addBatchOperation(op);
        break;
      }
    }
    // Operations queued after the last local set are executed here.
    if (!subBatch.isEmpty()) {
      mr.executeBatch(subBatch);
    }
  }

  private void handleBatchGet(ManagedResource mr, BatchGet getOp) {
    String[] atts = getOp.getAttributes();
    MOID moid = getOp.getMoid();
    // Asks the resource which attribute names it will fetch for this MOID.
    String[] mappedAtts = mr.getMappedAttributes(moid, atts);
    // Check if we should not execute get command due to delay after set
    try {
      Mo bean = mr.getContainerDB().getMBean(moid);
      if (bean != null) {
        // A get that follows a recent set waits here, as getAttribute does.
        checkDelayAfterSet(moid, mr, bean);
      }
    } catch (InstanceNotFoundException e) {
      // Nothing to do
    }
    // The request is rewritten only when the counts differ. Example: three names requested and two
    // mapped makes the op ask for two, with the original three saved under "mc:org" for
    // postExecuteBatchGet to restore.
    if (mappedAtts.length != atts.length) {
      getOp.setAttributes(mappedAtts);
      getOp.putExecutionData("mc:org", atts);
    }
  }

  private void postExecuteBatch(ManagedResource mr, Batch batch) {
    List<BatchOp> batchList = batch.getBatchList();
    int size = batchList.size();
    for (int opNum = 0; opNum < size; opNum++) {
      BatchOp op = batchList.get(opNum);
      switch (op.getType()) {
      case 5:
        BatchGet getOp = (BatchGet) op;
        // Operations that already failed keep their error; a post-processing failure is recorded
        // on the op instead of stopping the loop.
        if (!getOp.hasErrors()) {
          try {
            postExecuteBatchGet(mr, getOp);
          } catch (SystemException e) {
            getOp.setException(e);
          }
        }
        break;
      }
    }
  }

  private void postExecuteBatchGet(ManagedResource mr, BatchGet getOp) {
    String[] orgAtts = (String[]) getOp.getExecutionData("mc:org");
    // These are the names actually sent to the resource, read before the originals are restored
    // below.
    String[] resourceAtts = getOp.getAttributes();
    if (orgAtts == null) {
      orgAtts = getOp.getAttributes();
    } else {
      getOp.setAttributes(orgAtts);
    }

    MOID moid = getOp.getMoid();

    Mo bean = null;
    try {
      bean = mr.getContainerDB().getMBean(moid);
    } catch (InstanceNotFoundException e) {
      // A bean still unknown after querying the resource leaves the result as the resource
      // returned it.
      MOIDList res = mr.queryMBeans(moid);
      if (res.size() > 0)
        bean = mr.getContainerDB().getMBean(moid);
      else
        return;
    }

    if (bean instanceof AbstractDynamicMBean) {
      // The bean's context is swapped temporarily below, so other threads using the same bean are
      // held off until it is restored.
      synchronized (bean) {
        AbstractDynamicMBean aBean = (AbstractDynamicMBean) bean;

        AttributeList resourceResult = (AttributeList) getOp.getResult();
        AttributeList finalResult = new AttributeList();

        // Struct and table attributes are fetched through the bean with its normal context, after
        // the other groups.
        List<String> refNames = getAttRefs(aBean, orgAtts);

        // Handle unmapped attributes
        String[] noMappedAttributes = getNoMappedAttribtues(orgAtts,
            resourceAtts, refNames);

        // Attributes neither sent to the resource nor references are computed by the bean with its
        // normal context.
        if (noMappedAttributes.length > 0) {
          AttributeList al = null;
          al = aBean.getAttributes(noMappedAttributes);
          finalResult.setAll(al);
        }

        // Handle mapped attributes
        if (resourceAtts.length > 0) {
          // Wraps the resource with the batch result preloaded for this MOID, so the bean reads
          // its mapped values from this result instead of fetching them again.
          CachedResource cachedMr = new CachedResource(mr, true);
          cachedMr.putInCache(moid, resourceResult);
          MBeanContext orgCtx = aBean.getContext();
          try {
            MBeanContext newCtx = new CustomMBeanContext(cachedMr, orgCtx
                .getNotificationHandler(), orgCtx.getManagementServer(), orgCtx
                .getRelationService());
            aBean.setContext(newCtx);
            AttributeList r = null;
            r = aBean.getAttributes(resourceAtts);
            finalResult.setAll(r);
          } finally {
            // Restoring in finally keeps the bean bound to its normal resource even if computing
            // the attributes throws.
            aBean.setContext(orgCtx);
          }
        }

        // Handle attribute refs
        if (!refNames.isEmpty()) {
          AttributeList refAtts = aBean.getAttributes(refNames
              .toArray(new String[refNames.size()]));
          finalResult.setAll(refAtts);
        }
        EnsureContainerIdClosure.ensureContainerIds(mr, finalResult);
        // Business rules run on the merged list, which may include the extra source attributes
        // added in preExecuteBatchGet.
        AttributeList finalBsResult = aBean.evaluateBusinessRules(finalResult);
        getOp.setResult(finalBsResult);
      }
    } else {
      try {
        // Beans that are not AbstractDynamicMBean are re-read attribute by attribute with the
        // original names, replacing the resource's result.
        AttributeList resList = getAttributes(moid, orgAtts);
        getOp.setResult(resList);
      } catch (MBeanException e) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < orgAtts.length; i++) {
          sb.append(orgAtts[i] + ",");
        }
        SystemException se = new ApplicationException(
            "Could not post-process batch get operation " + moid.toString()
                + " " + sb.toString());
        getOp.setException(se);
        // The exception is both stored on the operation and thrown; postExecuteBatch catches it as
        // a SystemException and moves on.
        throw se;
      }
    }
  }

  private List<String> getAttRefs(AbstractDynamicMBean aBean, String[] orgAtts) {
    MBeanInfo info = aBean.getMBeanInfo();
    List<String> refNames = new ArrayList<String>();
    for (int i = 0; i < orgAtts.length; i++) {
      String att = orgAtts[i];
      // Names absent from the bean's MBeanInfo are skipped and never treated as references.
      MBeanAttributeInfo attInfo = info.getAttribute(att);
      if (attInfo != null) {
        // Kinds 1 and 2 are references to other MOs
        switch (attInfo.getKind()) {
        case MBeanAttributeInfo.KIND_STRUCT:
        case MBeanAttributeInfo.KIND_TABLE:
          refNames.add(att);
        }
      }
    }
    return refNames;
  }

  private String[] getNoMappedAttribtues(String[] orgAtts,
      String[] resourceAtts, List<String> attRefs) {
    List<String> orgList = new ArrayList<String>(orgAtts.length);
    for (int i = 0; i < orgAtts.length; i++) {
      orgList.add(orgAtts[i]);
    }
    List<String> retractList = new ArrayList<String>((resourceAtts.length + attRefs
        .size()));
    for (int i = 0; i < resourceAtts.length; i++) {
      retractList.add(resourceAtts[i]);
    }
    retractList.addAll(attRefs);
    // removeAll drops every occurrence. Example: originals [A,B,C,D], resource names [A,B] and
    // references [D] leave [C].
    orgList.removeAll(retractList);

    return orgList.toArray(new String[orgList.size()]);
  }

  /**
   * Context that returns the given resource instead of the registered one.
   */
  private class CustomMBeanContext extends MBeanContextImpl {
    private ManagedResource managedResource = null;

    public CustomMBeanContext(ManagedResource resource,
        NotificationHandler handler, ManagementServer mgmtServer,
        RelationService relService) {
      super(resource, handler, mgmtServer, relService);
      managedResource = resource;
    }

    @Override
    public ManagedResource getResource() {
      return managedResource;
    }
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#queryMBeans(no.dravivio.mgt.query.QueryPath)
   */
  public MOIDList queryMBeans(QueryPath qp) {
    MOIDList list = null;
    QueryPathElement[] qpe = qp.getQueryPathElements();
    // A single element queries its path and, with include-subclasses set, adds matches of each
    // descendant class using the same attribute filter. Zero elements or more than two leave the
    // list null.
    if (qpe.length == 1) {
      list = queryMBeansForPath(qp);
      MOID fromMoid = qpe[0].getElementMOID();
      if (qpe[0].isIncludeSubclasses()) {
        list.addAll(queryForChildrenMBeans(fromMoid, qpe[0].getAttributeList()));
      }
    } else if (qpe.length == 2) {
      MOID fromMoid = qpe[0].getElementMOID();
      boolean startInclude = qpe[0].isIncludeSubclasses();
      if (startInclude && fromMoid != null) {
        // Subclass search at the start node is not supported; the query proceeds with the start
        // class only.
        cat.warn("Subclass search at start node in relation query not implemented");
      }
      boolean endInclude = qpe[1].isIncludeSubclasses();
      if (endInclude) {
        MOID toMoid = qpe[1].getElementMOID();
        if (toMoid != null) {
          String toClassname = toMoid.getClassname();
          if (toClassname != null) {
            RID toRID = toMoid.getResourceId();
            if (toRID == null && fromMoid != null) {
              // An end MOID without a RID inherits the start MOID's RID for the descendant lookup.
              toRID = fromMoid.getResourceId();
            }
            MOID descendantsSearchMoid = new MOID(toClassname, null, toRID);
            Set<String> descendantsClasses = repository.getDescendants(descendantsSearchMoid);
            String toOid = toMoid.getObjectId() == null ? null : toMoid.getObjectId().getId();
            // The end element is rebuilt with no class name and subclass search off, so the
            // resource returns ends of any class; filtering by descendants happens below.
            QueryPathElement qpe2 = new QueryPathElement(qpe[1].getRelationType(), qpe[1].getRoleFrom(), qpe[1].getRoleTo(), new MOID(null, toOid, toMoid.getResourceId()), null, false);
            QueryPath unfilteredQueryPath = new QueryPath(new QueryPathElement[] {
                qpe[0], qpe2 });
            MOIDList unfilteredList = queryMBeansForPath(unfilteredQueryPath);
            
            // Populate the list with only the elements that are children of the specified class
            list = new MOIDList();
            Iterator<MOID> iter = unfilteredList.iterator();
            while (iter.hasNext()) {
              MOID childMoid = iter.next();
              // Accept if the child is not already present in the list and the child's
              // class is a child of the specified class.
              if(!list.contains(childMoid) && descendantsClasses.contains(childMoid.getClassname())) 
                list.add(childMoid);
            }
          }
        }
      }
      // Used when the end element had no subclass search, no MOID or no class name.
      if (list == null) {
        list = queryMBeansForPath(qp);
      }
    }
    return list;
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#queryMBeans
   */
  public MOIDList queryMBeans(MOID moid) {
    MOIDList list = queryMBeansForMOID(moid);
    // Subclasses are also queried when the object id or RID is missing, so a class-level query
    // returns instances of derived classes.
    if (moid.getObjectId() == null || moid.getResourceId() == null) {
      // Query derived classes
      list.addAll(queryForChildrenMBeans(moid, null));
    }
    return list;
  }

  /**
   * Query for all derived classes of the given moid.
   * 
   * @param moid
   *          the moid.
   * @param queryPathFilter
   *          The queryPathFilter to use during the queries. May be null.
   * @return a MOIDList containing only derived MOIDs.
   */
  private MOIDList queryForChildrenMBeans(MOID moid,
      AttributeList queryPathFilter) {
    MOIDList retval = new MOIDList();
    String classname = moid.getClassname();
    if (classname != null) {
      Set<String> descendants = repository.getDescendants(moid);
      if (descendants != null) {
        Iterator<String> iter = descendants.iterator();
        while (iter.hasNext()) {
          classname = iter.next();
          // Each descendant class is queried on its own in the same RID, with the caller's
          // attribute filter when one is given.
          QueryPathElement q = new QueryPathElement(null, null, null,
              new MOID(classname, null, moid.getResourceId()), null);
          if (null != queryPathFilter) {
            q.setAttributeList(queryPathFilter);
          }
          QueryPath p = new QueryPath(new QueryPathElement[] { q });
          retval.addAll(queryMBeansForPath(p));
        }
      }
    }
    if (null != queryPathFilter
        && null != queryPathFilter.getAttribute("CONTEXT_FILTER")) {
      String ctxFilter = (String) queryPathFilter.getValue("CONTEXT_FILTER");
      // CONTEXT_FILTER matches the index part of each MOID: a leading '*' means ends-with, a
      // trailing '*' means starts-with, otherwise the match must be exact. Example: "*:3" keeps
      // ":3"-ending indexes; "1:*" keeps indexes starting "1:". With stars at both ends the
      // leading one wins, and the suffix keeps its trailing '*'.
      final String postFix = '*' == ctxFilter.charAt(0) ? ctxFilter
          .substring(1) : null;
      final String preFix = '*' == ctxFilter.charAt(ctxFilter.length() - 1) ? ctxFilter
          .substring(0, ctxFilter.length() - 1)
          : null;
      // Only the derived-class results collected here are filtered, in place.
      CollectionUtils.filter(retval, new Predicate() {

        public boolean evaluate(Object element) {
          MOID m = (MOID) element;
          String indexPart = MOIDUtil.getIndexPart(m);
          boolean rc = false;
          if (null != postFix) {
            rc = indexPart.endsWith(postFix);
          } else if (null != preFix) {
            rc = indexPart.startsWith(preFix);
          } else {
            rc = indexPart.equals(ctxFilter);
          }
          return rc;
        }
      });
    }
    return retval;
  }

  private MOIDList queryMBeansForMOID(MOID moid) {
    MOIDList retval = new MOIDList();
    if (moid.getResourceId() != null) {
      // An unregistered RID yields an empty list rather than an exception.
      ManagedResource mr = getMResource(moid.getResourceId());
      if (mr != null) {
        MOIDList tmpList = mr.queryMBeans(moid);
        if (tmpList != null) {
          retval.addAll(tmpList);
        }
      }
    } else {
      // No resource set in MOID, search in all MRs
      retval = new MOIDList();
      synchronized (mResourcePool) {
        Set<RID> keys = mResourcePool.keySet();
        Iterator<RID> iter = keys.iterator();
        while (iter.hasNext()) {
          RID rid = iter.next();
          if (rid != null) {
            ManagedResource mr = mResourcePool.get(rid);
            MOIDList tmpList = mr.queryMBeans(moid);
            if (tmpList != null) {
              retval.addAll(tmpList);
            }
          }
        }
      }
    }
    return retval;
  }

  private MOIDList queryMBeansForPath(QueryPath qp) {
    // The first path element's RID selects the resource for the whole path.
    RID rid = qp.getQueryPathElements()[0].getElementMOID().getResourceId();
    MOIDList result;
    if (rid != null) {
      ManagedResource mr = getMResource(rid);
      if (mr != null) {
        result = mr.queryMBeans(qp);
      } else {
        result = new MOIDList();
      }
      // For a non-default RID, matches from the default resource are appended. An unregistered RID
      // still returns those default matches.
      if (!rid.equals(defaultRID)) {
        MOIDList defaultRes = defaultMR.queryMBeans(qp);
        if (defaultRes != null) {
          result.addAll(defaultRes);
        }
      }
    } else {
      // No resource set in MOID, search in all MRs
      result = new MOIDList();
      synchronized (mResourcePool) {
        Set<RID> keys = mResourcePool.keySet();
        Iterator<RID> iter = keys.iterator();
        while (iter.hasNext()) {
          RID ridIter = iter.next();
          if (ridIter != null) {
            ManagedResource mr = mResourcePool.get(ridIter);
            result.addAll(mr.queryMBeans(qp));
          }
        }
      }
    }
    return result;

  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#queryMBeans
   */
  @Deprecated
  public AxxIterator queryMBeans(MOID moid, QueryExp exp) {
    // A null RID uses the default resource.
    return getMResource(moid.getResourceId()).queryMBeans(moid, exp);
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#getEquipmentType
   */
  public String getEquipmentType(RID rid) {
    // Returns null for a RID that is not registered.
    String eqtype = null;
    ManagedResource res = getMResource(rid);
    if (res != null) {
      eqtype = res.getEquipmentType();
    }
    return eqtype;
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#addNotificationListener
   */
  public void addNotificationListener(NotificationListener listener,
      NotificationFilter filter, Object handback) {
    mNotificationHandler.addNotificationListener(listener, filter, handback);
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#removeNotificationListener
   */
  public void removeNotificationListener(NotificationListener listener) {
    mNotificationHandler.removeNotificationListener(listener);
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#getNotificationInfo
   */
  public MBeanNotificationInfo[] getNotificationInfo() {
    return mNotificationHandler.getNotificationInfo();
  }

  /**
   * @see no.dravivio.mgt.MBeanContainer#handleNotification
   */
  public void handleNotification(Notification notification, Object handback) {
    if (cat.isDebugEnabled())
      cat.debug("handleNotification:" + notification.getSequenceNumber());
    // Only notifications whose source is a MOID are routed; others are dropped with a warning.
    if (!(notification.getSource() instanceof MOID)) {
      cat.warn("handleNotification: Notification is not a MBean Notification");
      return;
    }

    MOID moid = (MOID) notification.getSource();
    try {
      ManagedResource resource = getMResource(moid.getResourceId());
      if (resource == null) {
        // Resource not registered, forward to the notification handler
        mNotificationHandler.handleNotification(notification, null);
        return;
      }
      try {
        Mo bean = getMResource(moid.getResourceId()).getContainerDB().getMBean(
            moid);

        // Check if this bean implement the NotificationListener interface
        if (bean instanceof NotificationListener) {
          MBeanContextImpl context = new MBeanContextImpl(resource,
              mNotificationHandler, managementServer(), mRelationService);
          ((MBean) bean).setContext(context);
          ((NotificationListener) bean).handleNotification(notification,
              handback);
        } else {
          cat.warn("handleNotification: MBean does not implement handleNotification:"
              + moid);
        }
      } catch (InstanceNotFoundException e) {
        // MBean not found in the resource, forward to the notification handler
        mNotificationHandler.handleNotification(notification, null);
      }
    } catch (Exception ex) {
      // Every failure is logged and not thrown, so the caller never sees delivery errors.
      cat.error("handleNotification:", ex);
    }
  }

  public void handleNotifications(List<Notification> notifications,
      Object handback) {

    // Groups notifications per MOID so each bean receives its batch in one call. Order inside a
    // group follows the input; order between MOIDs follows the HashMap.
    Map<MOID, List<Notification>> subs = new HashMap<MOID, List<Notification>>();

    Iterator<Notification> i = notifications.iterator();
    while (i.hasNext()) {
      Notification notif = i.next();
      if (cat.isDebugEnabled())
        cat.debug("handleNotification " + notif.getSequenceNumber());
      if (!(notif.getSource() instanceof MOID)) {
        cat
            .warn("handleNotifications: Notification is not a MBean Notification");
        // A notification without a MOID source ends grouping; those already grouped are still
        // delivered and the rest of the list is not.
        break;
      }

      MOID moid = (MOID) notif.getSource();

      if (subs.containsKey(moid)) {
        List<Notification> notifs = subs.get(moid);
        notifs.add(notif);
      } else {
        List<Notification> notifs = new ArrayList<Notification>();
        notifs.add(notif);
        subs.put(moid, notifs);
      }
    }

    Iterator<MOID> j = subs.keySet().iterator();
    while (j.hasNext()) {
      MOID moid = j.next();
      List<Notification> notifs = subs.get(moid);
      try {

        // An unregistered resource throws here and is logged by the outer catch, so these
        // notifications are not forwarded to the handler.
        ManagedResource resource = getMResourceWithException(moid
            .getResourceId());
        try {
          Mo bean = resource.getContainerDB().getMBean(moid);

          // Check if this bean implement the NotificationListener interface
          if (bean instanceof NotificationListener) {
            MBeanContextImpl context = new MBeanContextImpl(resource,
                mNotificationHandler, managementServer(), mRelationService);
            ((MBean) bean).setContext(context);
            ((NotificationListener) bean).handleNotifications(notifs, handback);
          } else {
            cat
                .warn("handleNotifications: MBean does not implement handleNotification:"
                    + moid);
          }
        } catch (InstanceNotFoundException e) {
          // MBean not found in the resource, forward to the notification handler
          mNotificationHandler.handleNotifications(notifs, null);
        }
      } catch (Exception ex) {
        cat.error("handleNotifications:", ex);
      }
    }
  }

  @Override
  public void init(Properties properties) {
    super.init(properties);
    ConfigManager confmgr = ConfigManager.Default.lookup();
    // The repository needs this container and the configuration manager, so it exists only after
    // init.
    repository = new MBeanRepositoryImpl(this, confmgr);

    // Property values name the services that startup looks up; each defaults to the text of its
    // own property key.
    handlerName1 = properties.getProperty("NotificationHandler",
        "NotificationHandler");
    handlerName2 = properties
        .getProperty("ManagementServer", "ManagementServer");
    String defEqType = properties.getProperty("DefaultEqType", null);
    // The default equipment type applies only to the default resource.
    if (defEqType != null) {
      ((DBResource) defaultMR).setEquipmentType(defEqType);
    }
  }

  /**
   * The management server, looked up when first needed: it starts after this container.
   */
  private ManagementServer managementServer() {
    if (mManagementServer == null) {
      // Looked up with false as the second argument. A null result leaves the field null, so the
      // next call looks it up again.
      mManagementServer = (ManagementServer) ServiceLocator.getInstance().lookup(handlerName2, false);
    }
    return mManagementServer;
  }

  @Override
  public void startup() {
    ServiceLocator locator = ServiceLocator.getInstance();
    NotificationHandler handler = (NotificationHandler) locator.lookup(
        handlerName1, true);
    mManagementServer = (ManagementServer) locator.lookup(handlerName2, false);
    mRelationService = (RelationService) locator.lookup("RelationService", true);
    // A missing handler is logged as fatal but startup continues with a null handler.
    if (handler == null) {
      cat.fatal("Could not get a reference to NotificationHandler name:"
          + handlerName1);
    }
    mNotificationHandler = handler;

    try {
      // Registers the default resource in the pool and initialises it with this container's
      // properties.
      insertMResource(defaultMR);
      MBeanContainerDB defaultContDB = defaultMR.getContainerDB();
      RelationServiceDB defaultRelDB = defaultMR.getRelationDB();
      // The default relation DB is detached from the container DB's notifications and attached to
      // the notification handler, so it receives notifications through the handler.
      defaultContDB.removeNotificationListener(defaultRelDB);
      if (handler != null) {
        handler.addNotificationListener(defaultRelDB, null, null);
      }
    } catch (Exception ex) {
      cat.error("MBeanContainter.init", ex);
    }

    // The pool is copied first, so resources are started from a snapshot of the registrations
    // taken at this point.
    Vector<ManagedResource> allResources = new Vector<ManagedResource>();
    Iterator<RID> iter = mResourcePool.keySet().iterator();
    while (iter.hasNext()) {
      RID rid = iter.next();
      if (rid != null) {
        allResources.add(mResourcePool.get(rid));
      }
    }
    Iterator<ManagedResource> iter1 = allResources.iterator();
    while (iter1.hasNext()) {
      ManagedResource resource = iter1.next();
      resource.startup();
    }

    // The base service is started only after every resource has started.
    super.startup();
  }

  @Override
  public void shutdown() {
    // The base service is stopped first, then each resource with shutdown(false), unlike
    // deleteMResource which passes true.
    super.shutdown();
    Iterator<ManagedResource> iter = mResourcePool.values().iterator();
    while (iter.hasNext()) {
      ManagedResource resource = iter.next();
      resource.shutdown(false);
    }
    defaultMR.shutdown(false);
  }

  public void initialize(Mo bean) {
    // Figure out the resource
    MOID moid = bean.getId();
    RID rid = moid.getResourceId();
    // Set the context for the bean
    setContext(bean, rid);
    // Let bean handle the onCreate
    ((MBean) bean).onCreate();

    long seq = seqNrGenerator.getSequnceNumber();
    // Send the object creation notification
    Notification notif = new OCNotification(moid, seq);
    mNotificationHandler.handleNotification(notif, null);
  }

  public Notification deinitialize(Mo bean) {
    MOID moid = bean.getId();
    // Figure out the resource
    RID rid = moid.getResourceId();
    synchronized (bean) {
      // Validate the bean
      assertRelationConstraints(moid);
      // Set the context for the bean
      setContext(bean, rid);
      // Let bean handle the onDelete
      ((MBean) bean).onDelete();
    }
    long seq = seqNrGenerator.getSequnceNumber();
    // The deletion notification is returned to the caller as well as sent to the handler.
    Notification notif = new ODNotification(moid, seq);
    mNotificationHandler.handleNotification(notif, null);

    try {
      // Remove all relations where the moid is involved.
      // Remove from specific MR and from general MR.
      Map<String, Relation> relations = getMResource(rid).getRelationDB()
          .findReferencingRelations(moid, null, null);
      mRelationService.removeRelation(relations);
      Map<String, Relation> relations2 = getMResource(null).getRelationDB()
          .findReferencingRelations(moid, null, null);
      mRelationService.removeRelation(relations2);
    } catch (Throwable t) {
      cat.debug("deinitialize. Remove relation failed for " + bean, t);
    }

    return notif;
  }

  private void assertRelationConstraints(MOID moid)
      throws ApplicationException {
    Map<String, Relation> m = getMResource(moid.getResourceId())
        .getRelationDB().findReferencingRelations(moid, null, null);
    // Every role of every relation referencing the MOID is checked, and the first role typed
    // STRICT_REL_DEPENDENCY blocks the deletion.
    Iterator<Relation> iter = m.values().iterator();
    while (iter.hasNext()) {
      Relation rel = iter.next();
      String relTypeName = rel.getRelationTypeName();
      RelationType relType = null;
      try {
        relType = mRelationService.getRelationType(relTypeName);
      } catch (RelationTypeNotFoundException e) {
        // An unknown relation type or role type is skipped with a warning and never blocks the
        // deletion.
        cat.warn("Relation Type " + relTypeName + " not found", e);
      }
      if (relType != null) {
        Role[] roles = rel.getRole();
        for (int i = 0; i < roles.length; i++) {
          Role role = roles[i];
          String roleName = role.getName();
          RoleType roleType = null;
          try {
            roleType = relType.getRoleType(roleName);
          } catch (RoleTypeNotFoundException e) {
        	  cat.warn("Role Type for role " + roleName + " not found", e);
          }
          if (roleType != null) {
            RoleProp roleProp = roleType.getProperty();
            if (roleProp == RoleProp.STRICT_REL_DEPENDENCY) {
              MOID roleMoid = role.getRoleValue();
              MOID opRoleMoid = rel.getOpposingRole(roleMoid).getRoleValue();
              String msg = "MO " + roleMoid.toString()
                  + " can not be deleted "
                  + "since there exists a strict relation to MO "
                  + opRoleMoid.toString();
              throw new StrictRelationException(msg, rel.getId(), roleMoid,
                  opRoleMoid);
            }
          }
        }
      }
    }
  }

  /**
   * Find a managed resource.
   * 
   * @param rid
   *          The rid for the ManagedResource, or null for the default resource.
   * @return The ManagedResource if the specified RID was found in the pool,
   *         the default resource if rid is null, else null.
   */
  public ManagedResource getMResource(RID rid) {
    ManagedResource mr = null;
    if (rid != null) {
      mr = mResourcePool.get(rid);
    } else {
      mr = defaultMR;
    }
    return mr;
  }

  private ManagedResource getMResourceWithException(RID rid) {
    // A null RID maps to the default resource, so only an unregistered non-null RID throws
    // ResourceNotFoundException.
    ManagedResource mr = getMResource(rid);
    if (mr == null) {
      throw new ResourceNotFoundException(rid);
    }
    return mr;
  }

  public synchronized Collection<ManagedResource> getMResources() {
    // Returns a copy of the registrations; the default resource is added when it is not pooled,
    // e.g. before startup.
    Collection<ManagedResource> result = new ArrayList<ManagedResource>(mResourcePool.values());
    if (!result.contains(defaultMR)) {
      result.add(defaultMR);
    }
    return result;
  }

  private FeatureList checkEnableFlag(FeatureList features, boolean onlyEnabled) {
    // Without a subject the list is returned unchanged. With one, each feature is cloned and
    // adjusted for this caller, so the shared features stay untouched.
    if (SubjectUtil.hasSubject()) {
      FeatureList result = new FeatureList();
      Iterator<Feature> iter = features.values().iterator();
      while (iter.hasNext()) {
        Feature feature = iter.next();
        Feature newFeature = (Feature) feature.clone();
        // The clone is unlocked so its state can be set, and its original lock flag is restored
        // before it is added.
        newFeature.setLocked(false);
        if (newFeature.isLicensed()) {
          boolean installed = LicenseUtil.isLicensed(newFeature.getLicenseKey());
          newFeature.setLicenseInstalled(installed);
          // A licensed feature is enabled exactly when its licence is installed, whatever its
          // stored state.
          newFeature.setEnabled(installed);
        }

        // Check Acl
        try {
          Permission perm = new FeaturePermission(newFeature.getKey(), null);
          AxxAccessController.getAccessController().checkPermission(perm);
        } catch (AccessControlException e) {
          // A permission denial marks the feature unauthorised and disabled, even when its licence
          // is installed.
          newFeature.setAuthorized(false);
          newFeature.setEnabled(false);
        }

        newFeature.setLocked(feature.isLocked());

        result.add(newFeature);
      }
      return result;
    }
    return features;
  }

  public Feature getFeature(MOID moid, String featureKey) {
    FeatureList features = getFeatures(moid, false);
    Feature feature = features.getFeature(featureKey);
    if (feature == null) {
      // Feature not found, just make a dummyfeature which is not enabled
      feature = new Feature(featureKey, "", "Not installed");
      feature.setEnabled(false);
    }
    return feature;
  }

  /**
   * Get features.
   * 
   * @param moid
   *          moid associated with a MR or null for default resource.
   * @param onlyEnabled
   *          Should only enabled features be returned?
   * @return A FeatureList cloned to contain state information specific for the
   *         specific client. If the moid is not null and the RID is not a
   *         registered ManagedResource, the ResourceNotFoundException is thrown.
   */
  public FeatureList getFeatures(MOID moid, boolean onlyEnabled) {
    // A null MOID or a MOID without a RID uses the default resource; an unregistered RID throws
    // ResourceNotFoundException.
    RID rid = defaultRID;
    if (moid != null && moid.getResourceId() != null) {
      rid = moid.getResourceId();
    }
    ManagedResource res = getMResourceWithException(rid);

    // Default features are added before the resource's own, and the combined list is then adjusted
    // for the calling subject.
    FeatureList defaultFeatures = defaultMR.getFeatures(onlyEnabled);
    FeatureList result = new FeatureList();
    result.addAll(defaultFeatures.values());
    FeatureList features = res.getFeatures(onlyEnabled);
    result.addAll(features.values());
    return checkEnableFlag(result, onlyEnabled);
  }

  /**
   * isEnabled.
   * 
   * @param moid
   *          moid associated with a MR or null for default resource.
   * @param featureKey
   *          The feature key for the feature to check.
   * @return Returns true if the specified feature exists and is enabled.
   */
  public boolean isEnabled(MOID moid, String featureKey) {
    FeatureList features = getFeatures(moid, false);
    return features.isEnabled(featureKey);
  }

  /**
   * Enable or disable a Feature. The operation will succede if the following
   * conditions are fullfilled
   * <ul>
   * <li>The resource of the moid is a registered ManagedResource.</li>
   * <li>The specified featureKey is a defined feature.</li>
   * <li>The specified feature is not locked.</li>
   * </ul>
   * If the operation does not succed this is handled as follows:
   * <ul>
   * <li>If the resource is not found a ResourceNotFoundException is thrown.</li>
   * <li>If the specified feature is not found, a warning is printed to the log,
   * else the operation silently fails.</li>
   * </ul>
   * 
   * @param moid
   *          moid associated with a MR or null for default resource.
   * @param featureKey
   *          The feature key for the feature to enable/diable.
   * @param enableStatus
   *          enabled if true, disabled if false.
   * @exception ResourceNotFoundException
   *              The resource is not a registered ManagedResource.
   */
  public void setFeatureEnabled(MOID moid, String featureKey,
      boolean enableStatus) {
    FeatureList allFeatures = new FeatureList();
    RID rid = defaultRID;
    if (moid != null && moid.getResourceId() != null) {
      rid = moid.getResourceId();
    }

    // rid is defaulted above, so it is never null here.
    if (rid != null) {
      ManagedResource res = getMResourceWithException(rid);
      FeatureList defaultFeatures = defaultMR.getFeatures(false);
      allFeatures.addAll(defaultFeatures.values());
      FeatureList features = res.getFeatures(false);
      allFeatures.addAll(features.values());

      if (allFeatures.isDefined(featureKey)) {
        Feature editFeature = allFeatures.getFeature(featureKey);
        // Locked features are never changed; the call then returns silently.
        if (!editFeature.isLocked()) {
          boolean canEditFeature = true;
          // With a subject, the licence must be installed and the feature permission granted;
          // without a subject any unlocked feature may be changed.
          if (SubjectUtil.hasSubject()) {
            Feature checkFeature = (Feature) editFeature.clone();
            if (checkFeature.isLicensed()) {
              boolean installed = LicenseUtil.isLicensed(checkFeature.getLicenseKey());
              canEditFeature = installed;
            }
            if (canEditFeature) {
              try {
                Permission perm = new FeaturePermission(checkFeature.getKey(), null);
                AxxAccessController.getAccessController().checkPermission(perm);
              } catch (AccessControlException e) {
                canEditFeature = false;
              }
            }
          }
          if (canEditFeature) {
            // The change is applied to the feature object taken from the merged list, not to a
            // clone.
            editFeature.setEnabled(enableStatus);
          }
        }
      } else {
        cat.warn("Tried to edit unknown feature '" + featureKey + "'");
      }

    } else {
      throw new IllegalArgumentException("RID must be specified when editing features");
    }

  }

  private void setContext(Mo bean, RID rid) throws DBErrorException,
      InstanceNotFoundException {
    // Find the resource
    ManagedResource resource = getMResource(rid);
    // Each call builds a new context, so a bean always sees the current resource and services. A
    // null RID binds the default resource.
    MBeanContextImpl context = new MBeanContextImpl();
    context.setResource(resource);
    context.setNotificationHandler(mNotificationHandler);
    // Resolved through managementServer(), so a management server that started after this
    // container is still found.
    context.setManagementServer(managementServer());
    context.setRelationService(mRelationService);
    ((MBean) bean).setContext(context);
  }

  /**
   * 
   * @param bean
   * @param method
   * @param arguments
   * @param signature
   * @return
   * @throws ReflectionException
   */
  private Object invoke(Mo bean, String method, Object[] arguments,
      String[] signature) throws MBeanException, ReflectionException {

    if (bean == null) {
      throw new MGTRuntimeException("Bean cannot be null");
    }

    Class<? extends Mo> beanClass = bean.getClass();

    // A null signature leaves paramTypes null, which getMethod treats as no parameters.
    Class[] paramTypes = null;
    if (signature != null) {
      paramTypes = new Class[signature.length];
      try {
        for (int i = 0; i < signature.length; i++) {
          // Primitive names such as "int" come from the map because Class.forName cannot load
          // them; other names are loaded by Class.forName.
          Class primClass = findClassForPrim(signature[i]);
          if (primClass != null) {
            paramTypes[i] = primClass;
          } else {
            paramTypes[i] = Class.forName(signature[i]);
          }
        }
      } catch (ClassNotFoundException ex) {
        throw new ReflectionException(ex);
      }
    }

    Method theMethod = null;

    try {
      // getMethod finds only public methods, including inherited ones, matching the exact
      // parameter types.
      theMethod = beanClass.getMethod(method, paramTypes);
    } catch (NoSuchMethodException ex) {
      throw new ReflectionException(ex, "The method " + method
          + " could not be found");
    }

    return invokeMethod(theMethod, bean, arguments);
  }

  private Method findMethod(Class<? extends Mo> theClass, String name) {
    Method method = null;
    try {
      // Scans public methods, including inherited ones, and takes the first whose name matches,
      // ignoring parameters. For overloaded names the choice follows getMethods' order, which is
      // unspecified.
      Method[] classMethods = theClass.getMethods();
      int i = 0;
      while (i < classMethods.length
          && !classMethods[i].getName().equals(name))
        i++;
      if (i < classMethods.length) {
        method = classMethods[i];
      }
    } catch (Exception ex) {
      cat.error(ex.getClass().getName()
          + " caught in MBeanContainerImpl.findMethod!!! Message:"
          + ex.getMessage());
    }
    return method;
  }

  private Object invokeMethod(Method method, Object obj, Object[] args)
      throws MBeanException {

    Object returnValue = null;

    try {
      returnValue = method.invoke(obj, args);
    } catch (IllegalArgumentException iae) {

      Class[] paramTypes = method.getParameterTypes();
      boolean handled = false;
      Class<? extends Object> argtype = (args != null && args.length == 1 && args[0] != null) ? args[0]
          .getClass() : null;
      Class ptype = null;
      if (paramTypes.length == 1) {
        ptype = paramTypes[0];
      }
      if (ptype != null) {
        // Only a boxed Integer parameter given a Long argument is retried. Example: 42L becomes
        // 42. intValue keeps the low 32 bits, so 5000000000L becomes 705032704. A primitive int
        // parameter does not qualify.
        handled = Integer.class.equals(ptype)
            && Long.class.equals(argtype);
        String msg = "Parameter mismatch in " + obj.getClass().getName()
            + "." + method.getName() + ". Expected " + ptype.getName()
            + ", got " + (argtype == null ? "null" : argtype.getName());
        if (handled) {
          cat.warn(msg, iae);
          // The caller's argument array is modified in place before the retry.
          args[0] = Integer.valueOf(((Number) args[0]).intValue());
          returnValue = invokeMethod(method, obj, args);
        } else {
          cat.error(msg, iae);
        }
      }
      if (!handled) {
        String msg = "RuntimeException thrown in operation "
            + method.getName();
        cat.error(msg, iae);
        throw new MBeanException(iae, msg);
      }
    } catch (InvocationTargetException ex) {
      Throwable t = ex.getTargetException();
      if (cat.isDebugEnabled()) {
        cat.debug("Throwable caught in invokation", t);
      }
      // Exceptions from the method keep their type when they are MBeanException,
      // OperationException or AxxRuntimeException. Other runtime or checked exceptions are wrapped
      // in MBeanException.
      if (t instanceof MBeanException) {
        throw ((MBeanException) t);
      }
      if (t instanceof OperationException) {
        throw ((OperationException) t);
      }
      if (t instanceof AxxRuntimeException) {
        throw ((AxxRuntimeException) t);
      }
      if (t instanceof RuntimeException) {
        String msg = "RuntimeException thrown in operation "
            + method.getName();
        cat.error(msg, t);
        throw new MBeanException(t, msg);
      }
      if (t instanceof Exception) {
        throw new MBeanException(t, "Exception thrown in operation "
            + method.getName());
      }
      // A thrown Error is printed and logged, and the method then returns null.
      t.printStackTrace();
      cat.error("Caught serious error: " + t.toString(), t);
    } catch (IllegalAccessException ex) {
      throw new ReflectionException(ex,
          "Exception thrown trying to invoke method " + method.getName());
    }

    return returnValue;
  }

  private final Class[] convertToClasses(String[] sigs)
      throws ReflectionException {
    Class[] signatures = null;
    // A null signature array gives null, which the container DB receives as is.
    if (sigs != null) {
      signatures = new Class[sigs.length];
      try {
        for (int i = 0; i < sigs.length; i++) {
          Class primClass = findClassForPrim(sigs[i]);

          if (primClass != null) {
            signatures[i] = primClass;
          } else {
            signatures[i] = Class.forName(sigs[i]);
          }
        }
      } catch (ClassNotFoundException ex) {
        cat.error("create caught ClassNotFoundException."
            + " Throwing ReflectionExcepiton", ex);
        throw new ReflectionException(ex, ex.getMessage());
      }
    }
    return signatures;
  }

  /**
   * Filled in the constructor with the eight primitive types keyed by their Class.toString()
   * names.
   */
  private Map<String, Class<? extends Object>> primitiveClasses = new Hashtable<String, Class<? extends Object>>(8);
  private Map<RID, Boolean> viewOnlyFeatureCache;

  private Class<? extends Object> findClassForPrim(String primName) {
    // Returns null for any non-primitive name, which tells callers to fall back to Class.forName.
    return (Class) primitiveClasses.get(primName);
  }
}
