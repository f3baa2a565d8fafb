/*
 * Client-side user management helpers that create, remove, check and list users through
 * management-server MBean proxies. They also read and write per-user configuration, stored either
 * remotely as named resources on the active user's UserMBean or locally as files under the user
 * data directory. The remote store is used only when an active user is set and localConfig is
 * false, and setActiveUser recomputes localConfig from the user's properties. Env configurations
 * are parsed into a separate Env and merged into caller-supplied defaults. A corrupt remote
 * configuration is dumped to a log file, erased and read once more.
 */
package no.dravivio.client.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import no.dravivio.client.gui.Client;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Env;
import no.dravivio.common.Globals;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.xml.XmlUtil;
import no.dravivio.coreim.usermgt.UserMBean;
import no.dravivio.coreim.usermgt.UsersMBean;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.security.Password;

import org.w3c.dom.Document;

public class UserMgtUtil {

  static Logger log = Logger.getLogger(UserMgtUtil.class);
  private static UserMgtUtil instance;
  /**
   * Static, so the active user and the storage choice are shared by every caller of the singleton.
   */
  private static ActiveUser activeUser;
  
  /**
   * Defaults to true, so until setActiveUser runs, all configuration goes to local files.
   */
  private static boolean localConfig = true;
  
  /**
   * An instance setter that writes static state; a later setActiveUser overwrites the value.
   */
  public void setUseLocalConfig(boolean local) {
    localConfig = local;
  }
 
  /**
   * Returns the UserMgtUtil object
   * 
   * @return UserMgtUtil
   */
  public static UserMgtUtil getInstance() {
    if (instance == null) {
      instance = new UserMgtUtil();
    }
    return instance;
  }

  /**
   * registers an active user for session
   * 
   * @param user
   */
  public void setActiveUser(ActiveUser user) {
    activeUser = user;
    
    // Only a value equal to the String "true" selects local files. A missing property or any other
    // value selects the remote UserMBean store.
    Object lc = user.getUserProperties().get("user.localconfig");
    localConfig = (lc != null && lc.equals("true"));
  }

  /**
   * Returns the active user
   * 
   * @return the active user
   */
  public ActiveUser getActiveUser() {
    return activeUser;
  }
  
  /**
   * creates a user with given password
   * 
   * @param userId 
   * @param password
   * @return MOID
   */
  public MOID createUser(String userId, char[] password) throws Exception {
    // Stays null, and is returned as null, when the Users MBean proxy is unavailable.
    MOID userMoid = null;
    try {
        UsersMBean users = (UsersMBean)MgtUtil.getInstance().getMBeanProxy("no.dravivio.coreim.usermgt.Users");
        if (users != null) {
          AttributeList attr = new AttributeList();
          attr.add("UserId", userId);
          attr.add("Password", new Password(password));
          // Every user created here gets the "Operator" role.
          attr.add("Role", "Operator");
          userMoid = users.addUser(attr);
        }

      return userMoid;
    } catch (ClassNotFoundException e) {
      log.error("Creating user failed", e);
      throw new Exception("Creating user failed");
    } catch (InstanceAlreadyExistsException e) {
      // A duplicate user id is reported with a readable message.
      throw new Exception("That user already exists");
    } catch (Throwable t) {
      // Any other failure is rethrown as a plain Exception carrying only the original message, not
      // its cause.
      throw new Exception(t.getMessage());
    }
  }

  /**
   * removes a user from system
   * 
   * @param user
   * @return true on success, else false
   */
  public boolean deleteUser(MOID user) {
    try {
      // Returns true even when the proxy is null and nothing was removed. Only
      // ClassNotFoundException yields false.
      UsersMBean users = (UsersMBean)MgtUtil.getInstance().getMBeanProxy("no.dravivio.coreim.usermgt.Users");
      if (users != null) {
        users.removeUser(user);
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * checks wether a user exists
   * 
   * @param user
   * @return true is exists, false otherwise
   */
  public boolean isUserExisting(MOID user) {
    try {
      // Scans the children of the Users MOID linearly with MOID.equals. Any lookup failure is
      // logged and reported as false.
      MOID usersMoid = MgtUtil.getInstance().getMOID("no.dravivio.coreim.usermgt.Users");
      MOID[] users = MgtUtil.getInstance().getChildren(usersMoid);
      for (int i = 0; i < users.length; i++) {
        if (user.equals(users[i]))
           return true;
      }
    } catch (Exception e) {
      log.error("Could not find users list.", e);
      return false;
    }
    return false;
  }

  /**
   * creates a user role
   * 
   * @param roleId
   * @return MOID to the created role
   */
  public MOID createRole(String roleId) {
    return null;
  }

  /**
   * deletes a user role
   * 
   * @param roleId
   * @return true on success, else false
   */
  public boolean deleteRole(String roleId) {
    return false;
  }

  public MOID getUserMgtRoot() {
    return new MOID("no.dravivio.coreim.usermgt.UserMgt", "UserMgt", new RID("DBResource"));
  }
  
  /**
   * Reads a user configuration
   * 
   * @param configName
   * @param config
   * @return Env object
   */
  public Env getUserConfig(String configName, Env config) {
    // Delegates with deleteOnFail set to true, so a corrupt remote configuration is erased and
    // re-read.
    return getUserConfig(configName, config, true);  
  }
  
  /**
   * Returns the raw configuration text, or null when the resource is missing or cannot be read.
   */
  public String getUserConfig(String configName) {
    String config = null;
    if (activeUser != null && !localConfig) {
      try {
        UserMBean user = activeUser.getUserMBean();
        config = user.getResource(configName);
      } catch (Throwable t) {
        log.error("Unable to get configuration from user", t);
      }
    } else {
      File f = null;
      if (localConfig)
        f = new File(Globals.getUserDataDir(), configName);
      else 
        f = new File(Globals.getUserDataDir(), configName);
      
      // Falls back to the startup configuration tree. Example: configName "desktop.xml" becomes
      // Client.configRoot + "/" + Client.startupId + "/desktop.xml".
      if (!f.exists()) {
        f = new File(Client.configRoot + "/" + Client.startupId + "/" + configName);
      }
      
      // Existence is decided by ResourceRepository, not by File.exists. If it reports the file
      // missing, null is returned.
      if (ResourceRepository.getInstance().exists(f)) {
        try {
          InputStream is = ResourceRepository.getInstance().getResourceInputStream(f);
          StringBuffer buf = new StringBuffer();
          // Reads in 512-byte chunks until read returns -1, decoding each chunk with the platform
          // default charset.
          byte[] temp = new byte[512];
          
          int n;
          while ((n = is.read(temp)) != -1) {
            String s = new String(temp, 0, n);
            buf.append(s);
          }
          
          config = buf.toString();
        } catch (IOException e) {
            log.error("Unable to get configuration from user", e);
        }
      }
    }
    return config;
  }
  
  /**
   * Reads a user configuration
   * 
   * @param configName
   * @param config
   * @return Env object
   */
  public Env getUserConfig(String configName, Env config, boolean deleteOnFail) {
    if (activeUser != null && !localConfig) {
      if (log.isDebugEnabled())
        log.debug("getUserConfig: " + configName);
      try {
        UserMBean user = activeUser.getUserMBean();
        String res = user.getResource(configName);
        // A missing remote resource leaves the caller's config untouched, including a null one.
        if (res == null) {
          return config;
        }

        // A null config is replaced by an empty Env, so a successful read never returns null.
        if (config == null) {
          config = new Env();
        }
        
        StringReader sr = new StringReader(res);
        // Loading into a separate Env keeps the caller's defaults unchanged when the stored text
        // turns out to be corrupt.
        Env readConfig = new Env();
        int r = readConfig.load(sr, configName);
        // 2 means the stored config is corrupt
        if (r == Env.CORRUPT) {
          // The recursive call passes false, which limits recovery to one retry. If the retry
          // still finds corrupt text, config is returned without another delete.
          if (!deleteOnFail) {
            return config;
          }
          log.info("User config is corrupt: " + configName + ". Reverting to defaults");
          // Keeps a copy of the corrupt text under ../log before the resource is erased.
          logFile(configName, res);
          // The String cast selects the String overload, which stores null on the user's MBean to
          // erase the resource.
          setUserConfig(configName, (String)null);
          return getUserConfig(configName, config, false);
        }
        
        // Values read from the store are copied over the defaults already held in config.
        config.copy(readConfig);
        return config;
      } catch (Exception e) {
        // After an exception, execution continues to the final return, yielding config, possibly
        // the empty Env created above.
        log.error("Unable to get configuration from user", e);
      }
    } else {
      File f = null;
      if (localConfig)
        f = new File(Globals.getUserDataDir(), configName);
      else 
        f = new File(Globals.getUserDataDir(), configName);
      
      if (!f.exists()) {
        f = new File(Client.configRoot + "/" + Client.startupId + "/" + configName);
      }
      
      if (ResourceRepository.getInstance().exists(f)) {
        Reader fr = null;
        try {
          fr = ResourceRepository.getInstance().getResourceInputStreamReader(f);
          
          if (config == null) {
            config = new Env();
          }
          
          Env readConfig = new Env();
          int r = readConfig.load(fr, configName);
          // A corrupt local file is only logged: the file is kept and the defaults are returned
          // unchanged.
          if (r == Env.CORRUPT) {
            log.error("User config is corrupt: " + configName);
          } else {
            config.copy(readConfig);
          }
        } catch (Exception e) {
            log.error("Unable to get configuration from user", e);
        } finally {
        	// The reader is closed in finally, and errors from close are ignored.
        	if (fr!=null) {
        		try { 
        			fr.close(); 
        		} catch (IOException e) {}
            }
	    }
      }
    }
    return config;
  }

  /**
   * Writes data to ../log/Corrupt_<id>, relative to the working directory, replacing any earlier
   * dump with that id. Failures are only logged.
   */
  private void logFile(String id, String data) {
    try {
      File f = new File("../log");
      f.mkdirs();
      FileWriter fw = new FileWriter("../log/Corrupt_" + id);
      fw.write(data);
      fw.close();
    } catch (Exception e) {
      log.error("Failed writing to log: " + id, e);
    }
  }

  /**
   * Stores a user configuration
   * 
   * @param configName
   * @param config
   * @return true on success, else false
   */
  public boolean setUserConfig(String configName, Env config) {
    if (activeUser != null && !localConfig) {
      if (log.isDebugEnabled())
        log.debug("setUserConfig: " + configName);
      // A null config on the remote path saves nothing and returns false.
      if (config != null) {
        try {
          Document doc = config.getDOM();
          StringWriter sw = new StringWriter();
          XmlUtil.saveXml(sw, doc);
          
          // The remote path returns the result of the String overload.
          return this.setUserConfig(configName, sw.getBuffer().toString());
        } catch (Throwable e) {
          log.error("Unable to save user config", e);
        }
      }
    } else {
      FileWriter fw = null;
      File f = null;
      if (localConfig)
        f = new File(Globals.getUserDataDir(), configName);
      else 
          f = new File(Globals.getUserDataDir(), configName);
      
      // Missing parent directories are created before writing, unlike in the String overload.
      File pf = f.getParentFile();
      if (!pf.exists()) {
        pf.mkdirs();
      }

      try {
        fw = new FileWriter(f);
        // A null config throws here; the Throwable handler catches it and the method returns
        // false.
        Document doc = config.getDOM();
        XmlUtil.saveXml(fw, doc);
        return true;
      } catch (Throwable e) { 
        log.error("Unable to save user config", e);
      } finally {
    	  if (fw != null) {
    		  try { 
    			  fw.close(); 
    		  } catch (IOException e) {}
          }
      }
    }
    return false;
  }

  /**
   * Stores a user configuration
   * 
   * @param configName
   * @param config
   * @return true on success, else false
   */
  public boolean setUserConfig(String configName, String config) {
    // The remote path accepts null, which getUserConfig uses to erase a corrupt resource. The
    // local path creates no parent directories, so a missing directory or a null text makes the
    // write fail, and the method returns false.
    boolean ok = false;
    
    try {
        if (activeUser != null && !localConfig) {
          UserMBean user = activeUser.getUserMBean();
          user.setResource(configName, config);
          ok = true;
        } else {
          FileWriter writer = null;
          File f = null;
          if (localConfig)
            f = new File(Globals.getUserDataDir(), configName);
          else 
              f = new File(Globals.getUserDataDir(), configName);

          try {
            writer = new FileWriter(f);
            writer.write(config);
            ok = true;
          } catch (Throwable t) {
            log.error("Unable to save user config", t);
          } finally {                                
            if (writer != null) {
              try { writer.close(); } catch (IOException e) {}
            }
          }
        }
    
    } catch (Throwable t) {
      log.error("Unable to set configuration to user", t);
    }
    
    return ok;
  }
  
  /**
   * Returns an empty list when the craft path lacks the feature, and null when any step throws.
   */
  public MOIDList getUsers() {
    MOIDList moidList = new MOIDList();
    try {

      MOID ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
      ManagementServer ms = MgtUtil.getInstance().getMgtService();
      MOID usersMoid = null;

      // Craft clients read user names from the device's user table. Others list the children of
      // the Users MBean.
      if (MgtUtil.isCraft()) {
        if (ms.getFeature(ne, "audtitlog") != null) {
          AxxIterator it = null; 
          try {
            // Builds a Device MOID with an empty name and the equipment's resource id. The first
            // query match is followed through its UserManagement and User references to the user
            // table MBean.
            MOID device = new MOID("MOID[no.dravivio.im.tech.device.Device,," + ne.getResourceId().toString()
                + "]");
            MOIDList l = ms.queryMBeans(device);
            AttRef ref = (AttRef) ms.getAttribute(l.get(0), "UserManagement");
            ref = (AttRef) ms.getAttribute(ref.getMoid(), "User");

            AxxMBTableMBean userTbl = (AxxMBTableMBean) MBeanProxy.createInstance(ref.getMoid(), ms);
            it = userTbl.getAttributes(new String[] { "UserName" });
            
            // Fetches rows in batches of the iterator's preferred size; each row is an
            // AttributeList holding only UserName.
            int batchSize = it.getPreferredBatchSize();
            while (it.hasNext()) {
              Object[] o = it.next_n(batchSize);
              for (int i = 0; i < o.length; i++) {
                AttributeList list = (AttributeList) o[i];
                moidList.add((MOID) list.getValue("UserName"));
              }
            }
            
            // Rewrites each entry in place. Example: an entry whose string form is X, on resource
            // id R, becomes MOID[null,X,R], with "null" inserted as literal text.
            for (int i = 0; i < moidList.size(); i++) {
                moidList.set(i, new MOID("MOID[" + null + "," + moidList.get(i).toString()
                      + "," + ne.getResourceId() + "]"));
            }            
          } finally {
              // The iterator is closed even when the query or traversal throws.
              if (it != null)
                it.close();
          }
        }
      } else {
        usersMoid = MgtUtil.getInstance().getMOID("no.dravivio.coreim.usermgt.Users");
        MOID[] user = MgtUtil.getInstance().getChildren(usersMoid);
        moidList.add(user);
      }
      return moidList;
    } catch (Exception e) {
      log.error("Could not find users list.", e);
      return null;
    }
  }

}
