package no.dravivio.mgt.audit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.config.ConfigUpdateEvent;
import no.dravivio.common.config.ConfigUpdateListener;
import no.dravivio.common.db.IDataview;
import no.dravivio.common.db.IStorage;
import no.dravivio.common.db.Storage;
import no.dravivio.common.msg.DatabaseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.OCNotification;
import no.dravivio.mgt.notification.ODNotification;
import no.dravivio.mgt.notification.SequenceNumberGenerator;

import org.xml.sax.SAXException;

/**
 *  The AuditLog class is responsible for dynamic creation, retrieval and
 *  enumaration of the available audit logs in the system.
 */
public class AuditLog {
  static public final String DEFAULT_NAME = "auditlog";
  // todo: make the hash a weakhash so we dont keep dead instances around.
  private static HashMap instances = new HashMap();
  private boolean enabled = true;
  private static AuditLog defInstance = null;
  private IDataview dataview = null;
  private String name = null;
  private static Logger log = Logger.getLogger();
  private static Map functions = null;
  private static NeMap neMap = null;
  private static ConfigManager confmgr;
  private static ConfigTypeManager manager;
  private static final String DATASTORE = "../datastore/AXXTMN.audit.xml";
  private static AuditFunctionContainer container;

  /**
   * A configuration update reloads the functions and merges the stored flags back in.
   */
  private static ConfigUpdateListener updateListener =
    new ConfigUpdateListener() {
    public void configUpdated(ConfigUpdateEvent evt) {
      loadFunctions();
    }
  };

  /**
   *  Constructs the required AuditLog object.
   *
   * @param  name  name of the auditlog instance
   */
  private AuditLog(String name, boolean enabled) {
    this.enabled = enabled;
    this.name = name;
    if (enabled) {
      IStorage pers;
      try {
        pers = Storage.getInstance();
        dataview = pers.getDataview(name);
      } catch (DatabaseException e1) {
        log.error("Caught exeption", e1);
      }
    }
  }

  /**
   *  gets the name of the database to use. Name of the table.
   *
   * @return    The name value
   */
  public String getName() {
    return name;
  }

  /**
   *  Gets the instance attribute of the AuditLog class
   *
   * @return    The instance value
   */
  public static AuditLog getInstance() {
    // Not synchronized, so concurrent first calls may each run the named lookup; the instance map
    // still makes them return the same object.
    if (defInstance == null) {
      defInstance = getInstance(DEFAULT_NAME);
    }
    return defInstance;
  }

  /**
   *  Gets the audit log Instance attribute of the AuditLog object
   *
   * @param  name  The name of the log instance
   * @return       The instance value
   */
  public static AuditLog getInstance(String name) {
    AuditLog auditlog = null;
    boolean enabled = true;
    // The configuration is read only once; if no "audit" type manager exists, every instance made
    // afterwards is disabled and never opens a dataview.
    if (functions == null) {
      enabled = init();
      if (enabled) {
        loadFunctions();
      }
    }
    if (neMap == null) {
      neMap = new NeMap();
      neMap.startup();
    }
    // One AuditLog per name; later calls with the same name return the cached instance with its
    // original enabled flag.
    synchronized (instances) {
      auditlog = (AuditLog) instances.get(name);
      if (auditlog == null) {
        auditlog = new AuditLog(name, enabled);
        instances.put(name, auditlog);
      }
    }
    return auditlog;
  }
  private static boolean init() {
    boolean enabled = false;
    ServiceLocator sl = ServiceLocator.getInstance();
    confmgr = (ConfigManager) sl.lookup("ConfigManager", true);
    manager = confmgr.getTypeManager("audit");
    if (manager != null) {
      container =
        (AuditFunctionContainer) manager.getContainer("AXXTMN", true);
      container.addConfigUpdateListener(updateListener);
      enabled = true;
    }
    return enabled;
  }

  /**
   * Stored flags from the datastore file only override functions that the configuration still
   * defines; stored names unknown to the configuration are dropped.
   */
  private static void loadFunctions() {
    functions = container.getFunctions();
    try {
      AuditXmlConfig config = new AuditXmlConfig();
      FileInputStream is = new FileInputStream(DATASTORE);
      Map stored = config.load(is);
      synchronized(functions) {
        Iterator iter = stored.values().iterator();
        while (iter.hasNext()) {
          AuditFunction f = (AuditFunction) iter.next();
          if (functions.containsKey(f.getFunction())) {
            functions.put(f.getFunction(), f);
          }
        }
        saveConfig();
      }
    } catch (FileNotFoundException e) {
    } catch (SAXException e) {
      log.error("Caught exeption", e);
    } catch (IOException e) {
      log.error("Caught exeption", e);
    }
    // save it to get an updated list
    saveConfig();
  }

  /**
   *  Writes the function configuration to the datastore file.
   */
  private static void saveConfig() {
    try {
      FileOutputStream os = new FileOutputStream(DATASTORE);
      AuditXmlConfig config = new AuditXmlConfig();
      // Overwrites the whole datastore file with the current function map.
      config.write(os, functions);
      os.close();
    } catch (IOException e) {
      log.error("Caught exeption", e);
    }
  }

  /**
   *  Writes a record to this audit log.
   *
   * @param  record   auditlog record to save
   * @return          true if the entry was saved to the db or was not to be logged
   */

  public boolean log(AuditLogRecord record) {
    // if disabled direct return
    if (!enabled)
      return true;

    // Records without a function are dropped unless they are security violations, which are filed
    // under "SecurityViolation".
    if (record.getFunction() == null) {
      if (record.isSecurityViolation()) {
        record.setFunction("SecurityViolation");
      } else {
        return true;
      }
    }
    // Unknown function names count as disabled and are not written.
    if (!isEnabled(record.getFunction()))
      return true;

    if (record.getMeMoid() == null) {
      MOID moid = record.getMoid();
      // Fills in the owning NE from the cache; stays null when the resource is not known.
      MOID neMoid = neMap.getNe(moid);
      record.setMeMoid(neMoid);
    }
    if (log.isDebugEnabled())
      log.debug(record);
    if (dataview != null) {
      try {
        long seq = record.getSeq_no();
        // Zero means unassigned, so records that already have a number keep it.
        if (seq == 0) {
          seq = SequenceNumberGenerator.getInstance().getSequnceNumber();
          record.setSeq_no(seq);
        }
        dataview.insert("" + seq, record, true);
        return true;
      } catch (DatabaseException e) {
        log.error("Caught exeption", e);
      }
    }
    // Falls back to the text log when there is no dataview or the insert failed; returns false
    // only in that case.
    log.info(record);
    return false;
  }

  /**
   *  Clear the Audit log of all its records.
   *
   */
  public void delete() {
    if (dataview != null) {
      try {
        dataview.delete("", null);
      } catch (DatabaseException e) {
        log.error("Caught exeption", e);
      }
    }
  }

  /**
   *  number of records in this auditlog
   *
   * @return               number of records
   */
  public long size() {
    if (dataview != null) {
      try {
        long size = 0;
        size = dataview.size(null);
        return size;
      } catch (DatabaseException e) {
        log.error("Caught exeption", e);
      }

    }
    return 0;
  }

  /**
   *  Log an record to the Default log instance.
   *
   * @param  record  record to save
   * @return         true if the entry was saved to the db or was not to be logged
   */
  public static boolean slog(AuditLogRecord record) {
    return getInstance().log(record);
  }

  public Map getFunctions() {
    return functions;
  }

  /**
   * Names missing from the function map are treated as disabled.
   */
  public boolean isEnabled(String function) {
    AuditFunction f = (AuditFunction) functions.get(function);
    return (f == null) ? false : f.isEnabled();
  }
  
  /**
   * Changes to unknown or locked functions are ignored; known ones are persisted immediately.
   */
  public void setEnabled(String function, boolean enabled) {
    AuditFunction f = (AuditFunction) functions.get(function);
    if (f != null) {
      f.setEnabled(enabled);
      saveConfig();
    }
  }

  /**
   *  NE cache
   *
   */
  static class NeMap {
    /**
     * Maps resource id to the "eqroot" MOID of that resource.
     */
    private HashMap map = new HashMap();
    private ManagementServer server = null;
    private NotificationHandler notHandler = null;
    private NotificationListener listener = new NotificationListener() {
      public void handleNotification(Notification notification, Object handback) {
        if (notification.getTypeId() == NotificationType.NT_OBJECT_CREATION) {
          // todo: is this a NE?
          OCNotification ocn = (OCNotification) notification;
          MOID moid = (MOID) ocn.getSource();
          if (moid.getObjectId().getId().equals("eqroot")) {
            map.put(moid.getResourceId(), moid);
          }
        } else if (notification instanceof ODNotification) {
          ODNotification odn = (ODNotification) notification;
          MOID moid = (MOID) odn.getSource();
          // todo: is this a NE?
          if (moid.getObjectId().getId().equals("eqroot"))
            map.remove(moid.getResourceId());
        }

      }

      public void handleNotifications(List notifications, Object handback) {
        for (int i = 0; i < notifications.size(); i++) {
          handleNotification((Notification) notifications.get(i), handback);
        }
      }
    };

    /**
     * Either service may be absent; the cache then stays empty or is never updated.
     */
    public void startup() {
      ServiceLocator locator = ServiceLocator.getInstance();
      server = (ManagementServer) locator.lookup("ManagementServer", false);
      notHandler = (NotificationHandler) locator.lookup("NotificationHandler", false);
      if (server != null) {
        loadNe();
      }
      if (notHandler != null) {
        subscribe();
      }
    }

    private void subscribe() {
      notHandler.addNotificationListener(listener, null, null);
    }

    /**
     * Returns null for a null MOID, a MOID without resource id, or an uncached resource.
     */
    public MOID getNe(MOID moid) {
      if (moid != null && moid.getResourceId() != null) {
        return (MOID) map.get(moid.getResourceId());
      } else {
        return null;
      }
    }

    private void loadNe() {
      MOID query = new MOID(null, "eqroot", null);
      MOIDList result = server.queryMBeans(query);
      if (result != null) {
        for (int i = 0; i < result.size(); i++) {
          MOID moid = result.getMOID(i);
          map.put(moid.getResourceId(), moid);
        }
      }
    }

  }
};
