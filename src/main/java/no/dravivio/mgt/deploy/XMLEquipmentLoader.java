package no.dravivio.mgt.deploy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.ValParser;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.mgt.EquipmentLoader;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ResourceLocator;
import no.dravivio.mgt.impl.AbstractManagedResource;
import no.dravivio.mgt.query.Loader;
import no.dravivio.mgt.relation.InvalidRelationIdException;
import no.dravivio.mgt.relation.RelationService;

/**
 * Implementation of the EquipmentLoader intereface
 */
public class XMLEquipmentLoader extends DefaultBaseService implements EquipmentLoader {
  
  /**
   * Logger
   */
  static Logger cat = Logger.getLogger();
  
  /**
   * Management Server reference;
   */  
  private ManagementServer server;
  /**
   * Relation Service Reference
   */
  private RelationService relationService;
  /**
   * Config manager used by this loader
   */
  private ConfigManager confMgr;
  /**
   * Implementation Type Manager
   */
  private ConfigTypeManager eqloaderTypeMgr;  
  
  
  /**
   * Empty constructor
   */
  public XMLEquipmentLoader() {
  }
  
  /**
   * 
   * Constructor supplying mandatory references.
   *  
   * @param server The ManagementServer.
   * @param relationService The RelationService.
   * @param confMgr The ConfigManager.
   */  
  public XMLEquipmentLoader(ManagementServer server,
                            RelationService relationService,
                            ConfigManager confMgr) {
    // The "loader" type manager is resolved once here, so load() can skip init() whenever server
    // was supplied.
    this.server                = server;
    this.relationService       = relationService;
    this.confMgr               = confMgr;
    this.eqloaderTypeMgr       = confMgr.getTypeManager("loader");
  }
  
  /**
   * Initialize the service
   * 
   * @param properties Properties object with configuation properties. Some of these properties are
   *             defined in the BaseService, other are needed by the actual service.
   *             <ul>
   *             <li>ManagementServer The name of the management server service</li>
   *             <li>RelationService The name of the relation service</li>
   *             <li>ConfigManager The name of the config manager service</li> 
   *             </ul>
   */
  @Override
public void init(Properties properties) {
    // Base properties are applied before the lookups below, which read their own keys from the
    // same object.
    super.init(properties);
    
    ServiceLocator locator  = ServiceLocator.getInstance();
    
    // Each service name defaults to its own key, so an empty Properties still resolves all three
    // services.
    String serverName       = properties.getProperty("ManagementServer", "ManagementServer");
    server                  = (ManagementServer) locator.lookup(serverName, true);
    
    String relServiceName   = properties.getProperty("RelationService", "RelationService");
    relationService         = (RelationService) locator.lookup(relServiceName, true);
    
    String confMgrName      = properties.getProperty("ConfigManager", "ConfigManager");
    confMgr                 = (ConfigManager) locator.lookup(confMgrName, true);
    // Resolved after confMgr is assigned, since the type manager comes from the config manager
    // just looked up.
    eqloaderTypeMgr         = confMgr.getTypeManager("loader");
  }
  
  /**
   * <p>
   * Loads a configured equipment (aka equipment tree) using the
   * loader configuration registered under the given id.
   * </p>
   * 
   * @param rid The resource identifier of the equipment.
   * @param eqId Name of the configuration to use -- 
   *                          MUST be a valid name in the configuration repository.
   * @return The Managed Object Identifier (MOID) for the root node in the loaded tree.
   */
  public MOID load(RID rid, String eqId) {
    
    // Sanity check
    if (server==null) {
      // A loader built with the empty constructor gets default service names here instead of
      // failing on a null server.
      this.init(new Properties());
      if (cat.isDebugEnabled()) {
        cat.debug("load invoked before init, forcing default init!!!");
      }
    }
   
    // Return variables
    MOID rootMOID = null;

    // A null container means eqId is not configured; the method then logs and returns null without
    // touching the resource.
    EqConfigContainer cont = (EqConfigContainer) eqloaderTypeMgr.getContainer(eqId,true);
    
    if (cont!=null) {
      // Resolve the management target
      ServiceLocator      locator         = ServiceLocator.getInstance();
      ResourceLocator     resourceLocator = (ResourceLocator)locator.lookup("ResourceLocator", true);
      MBeanContainer mops            = (MBeanContainer)resourceLocator.getResource(rid);
      AbstractManagedResource res          = (AbstractManagedResource)mops.getMResource(rid);
      // Register the Equipment Loaders
      Iterator<InstanceDef> iter = cont.getInstanceLoaders();
      while(iter.hasNext()) {
        InstanceDef def = iter.next();
        // Instance loaders are registered before any root query, so queryMBeans below can already
        // use them.
        res.getSynchLoaderManager().registerInstanceLoader(def);
      }
      // find/load root moid
      boolean root_resolved = false;
      String rootOid = cont.getRootOid();
      // A root oid that appears in the config as a MoidDef counts as resolved without querying.
      EqConfigContainer.MoidDef rootDef = (EqConfigContainer.MoidDef)cont.get(rootOid);
      root_resolved = rootDef!=null;
      if (!root_resolved) {
        String rootclass = cont.getRootClass();
        if (rootclass!=null) {
          // Initialize possible synch'd resources
          MOIDList root_query_result = res.queryMBeans(new MOID(rootclass,null,rid));
          // If the query returns no MBeans, root_resolved becomes false and no root is taken from
          // the empty list.
          root_resolved = root_query_result.size()>0;
          // This will be returned if no oid is defined in the config file
          rootMOID = root_resolved ? root_query_result.get(0) : null;
        }
      }
      // Nothing below runs without a root, so an unresolved root leaves only the instance loaders
      // registered.
      if (root_resolved) {
        // Register the Relation Loaders
        for( Iterator<RelationDef> rel_iter = cont.getRelationLoaders();rel_iter.hasNext();) {
          RelationDef def = rel_iter.next();
          res.getSynchLoaderManager().registerRelationLoader(def);
        }
        // Initialize possible synch'd resources
        for(Iterator<InstanceDef> ins_iter = cont.getInstanceLoaders();ins_iter.hasNext();) {
          InstanceDef def = ins_iter.next();
          // Only loaders marked auto-init are queried up front; the query result is discarded and
          // serves only to populate the resource.
          if (def.getAutoInit()) {
            MOID init_moid = new MOID(def.getClassName(),null,res.getRID());
            res.queryMBeans(init_moid);
          }
        }
        // MOID conifg prerp
        Map<String, MOID> moidMap = new HashMap<>(); 
        // Beans skipped because no feature was enabled, or whose creation failed, are kept here so
        // their relations are skipped quietly.
        Map<String, MOID> disabledMoidMap = new HashMap<>();
        // Iterate MOID's
        // The objects of the included containers are created too
        List<Object> defs = new ArrayList<Object>(cont.values());
        for (Object included : cont.getIncluded())
          defs.addAll(((EqConfigContainer) included).values());
        for(Iterator moidDefs = defs.iterator();moidDefs.hasNext();) {
          // Get MOID
          EqConfigContainer.MoidDef def = (EqConfigContainer.MoidDef)moidDefs.next();
          // Get the oid
          String oid = def.oid;          
          // Now the only one way to create the moid                    
          MOID toCreate = def.createMOID(rid);
          // Create MBean
          MOID created = createMBean(toCreate,def,cont,eqId);
          // add to mapping
          if (created!=null) {
            moidMap.put(oid,created);
          } else {
            disabledMoidMap.put(oid,toCreate);
          }
        }
        // It might have been configured
        if (rootMOID==null) {
          // A root found by class query takes precedence; otherwise the root comes from the
          // configured oid, which is null if its creation failed.
          rootMOID = moidMap.get(rootOid);
        }
        // Created relations
        Iterator<EqConfigContainer.RelDef> relations = cont.relations();
        for(;relations.hasNext();) {
          EqConfigContainer.RelDef def = relations.next();
          // Relations are created only after every MBean, so both ends can be looked up by oid.
          createRelation( def, moidMap, disabledMoidMap );
        }
        // Old synch loaders
        Iterator<String> old_loaders_iter = cont.getOldSynchLoaders();
        for(;old_loaders_iter.hasNext();) {
          String next_old_loader = old_loaders_iter.next();
          try {
            // Old-style loaders are built by reflection and need a public no-arg constructor; a
            // failure is logged and the next loader is tried.
            Loader loader = (Loader)Class.forName(next_old_loader).newInstance();
            res.getLoaderManager().addLoader(loader);
          } catch(Exception ex) {
            cat.error("Unable to register synch loader:"+next_old_loader,ex);
          }
        }
      } else {
        cat.debug("Root oid/class is not defined");
      }
    } else {
      cat.error("Failed to find equipment loader configuration for "+eqId);
    }
    
    // May be null when the configuration or the root is missing.
    return rootMOID;
  }
  
  /*
   * returns created moid.
   */
  private final MOID createMBean(MOID toCreate, EqConfigContainer.MoidDef def,EqConfigContainer cont, String eqId) {
    
    // Returns null when no feature is enabled or creation failed; the caller treats null as
    // disabled.
    MOID created = null;
    Collection<String> features = def.features;
    List<EqConfigContainer.Param> paramList = def.params;
    // Only create if at least one of the configured features is enabled
    boolean shouldCreate = true;
    // A null feature list means the bean is always created; a non-null but empty list means it
    // never is.
    if (features!=null) {
      shouldCreate = false;
      for(Iterator<String> keys= features.iterator();keys.hasNext();) {
        String key=keys.next();
        if (server.isEnabled(toCreate,key)) {
          shouldCreate = true;
          break;
        }
      }
      features = null;
    }
    // Create mbean
    if (shouldCreate) {
      Object[] params = null;
      String[] signature = null;
      if (paramList!=null) {
        // Arguments are parsed in config order, and each type string doubles as the signature
        // entry for the matching argument.
        params = new Object[paramList.size()];
        signature = new String[paramList.size()];
        for(int i=0;i<paramList.size();i++) {
          EqConfigContainer.Param par  = paramList.get(i);
          params[i] = ValParser.parse(par.value,par.type);
          signature[i] = par.type;
        }
      }
      try {
        // Create the MBean
        created = server.create(toCreate,params,signature);
      } catch(InstanceAlreadyExistsException ex) {
        // An existing instance is reused, which makes a repeated load of the same equipment
        // idempotent.
        created = ex.getMoid();
        cat.warn("The moid already exists: "+toCreate+" (source="+cont.getId()+")");
      } catch(Throwable t) {
        // Any other failure is logged and null is returned, so one bad bean does not stop the rest
        // of the tree.
        cat.error("Error creating "+toCreate+" (source="+cont.getId()+")",t);
      }
    }
    return created;
  }
  
  /*
   * Creates a parent/child relation unless one of the beans is disabled or missing.
   */
  private final void createRelation( EqConfigContainer.RelDef def, 
                                     Map<String, MOID> moidMap, 
                                     Map<String,MOID> disabledMoids) {
    
    String reltype = def.reltype;
    String parentOid = def.parentOid;
    String childOid = def.childOid;
    // A disabled end is expected, so it is logged at debug only; an end that is simply missing is
    // an error.
    if (disabledMoids.containsKey(parentOid)||disabledMoids.containsKey(childOid)) {
      if (cat.isDebugEnabled()) {
        cat.debug("Cannot create relation "+parentOid+"-"+childOid+", one of them are disabled");
      }
    } else {
      MOID parent = moidMap.get(parentOid);
      MOID child  = moidMap.get(childOid);
      if (parent!=null&&child!=null) {
        RID rid = parent.getResourceId();
        // The id joins parent oid, child oid and resource id with no separator, e.g. "a"+"bc"+"1"
        // and "ab"+"c"+"1" both give "abc1".
        String relId = parentOid+childOid+rid.getId();
        try {
          relationService.createRelation(relId,reltype,"parent",parent,"child",child);
        } catch(InvalidRelationIdException ex) {
          // An id rejected as invalid is taken to mean the relation already exists from an earlier
          // load.
          if (cat.isDebugEnabled()) {
            cat.debug("Relation already created: "+relId);
          }
        } catch(Exception ex) {
          cat.error("Caught "+ex.getClass().getName()+":"+ex.getMessage(),ex);
        }
      } else {
        cat.error("Cannot create relation "+parentOid+"-"+childOid+" beans missing");
      }
    }
  }
}
