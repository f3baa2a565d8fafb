/*
 * Routes alarm notifications through a chain of alarm processing functions (APFs). Each manager
 * wraps one main APF, an ordered list of extension managers that see every notification before the
 * main APF, named outputs that lead to further entries, and an optional extended manager.
 * handleNotification passes a notification through the extensions and then to the main APF, unless
 * an extension suppresses it. notifyUpdate hands an update up to the extended manager when one is
 * set; otherwise it runs the extensions after the sender and then the named output. getDependency
 * looks for an APF by interface here first and then in the extended manager.
 */
package no.dravivio.bs.fm.apc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;

import org.apache.log4j.Category;

public class ExeManager implements NotificationListener {

  private static Category cat = Category.getInstance("bs.fm.apc.ExeManager");
  private String apfName = null;
  private String apfClassName = null;
  private APF apf = null;
  private ExeManager extExeManager = null;
  private Map outputMap = new HashMap();
   // Map<String, List>
  private List extensionList = new ArrayList(5);

  /**
   * Builds the config type from the main APF's simple class name in lower case and uses the APF
   * name as config ID. For example, an APF of class a.b.CurrentAlarms named x maps to type
   * currentalarms and ID x. The APF must be set, and a class name without a dot throws
   * OperationException.
   */
  public ConfigContainer getConfiguration(){
    String str = apf.getClass().getName();
    int idx = str.lastIndexOf('.');
    if(idx == -1){
      throw new OperationException("Config type is invalid : " + str);
    }
    idx ++;
    String configType = str.substring(idx).toLowerCase();
    String configId = apf.getApfName();

    ConfigManager cm = ConfigManager.Default.lookup();
    return cm.getContainer(configType, configId, true);
  }

  public ExeManager() {
  }

  public String getApfName() {
    return apfName;
  }

  public Map getOutputMap() {
    return outputMap;
  }

  public List getExtensionList() {
    return extensionList;
  }

  /**
   * A list is created the first time an output name is used; the same name may be added more than
   * once and is then kept twice.
   */
  public void addOutput(String outputName, String apfName) {
    List outputList = (List)outputMap.get(outputName);
    if (outputList == null) {
      outputList = new ArrayList(5);
      outputMap.put(outputName, outputList);
    }
    outputList.add(apfName);
  }

  public void addExtension(String apfName) {
    extensionList.add(apfName);
  }

  /**
   * Each entry gets the notification in list order, with this manager as handback. An exception
   * from one entry is not caught here and stops the rest. An unknown output name is only logged.
   */
  public void invokeOutput(String outputName, Notification notification) {
    List outputList = (List)outputMap.get(outputName);
    if (outputList != null) {
      int size = outputList.size();
      for (int i = 0; i < size; i++) {
        ExeManager em = (ExeManager)outputList.get(i);
        em.handleNotification(notification, this);
      }
    } else {
      cat.error("Circuit error. Referred Alarm Processing Function '" + outputName +
                "' referred by '" + apfName + "' function not found");
    }
  }

  /**
   * Only the top manager of an extended chain does the work, because each call first climbs
   * through getExtendedExeManager.
   */
  public void notifyUpdate(String outputName, Notification notification,
                           ExeManager source) {
    ExeManager extMan = getExtendedExeManager();
    if (extMan != null) {
      extMan.notifyUpdate(outputName, notification, source);
    }
    else {
      // Find the extension pipe index due to the source object
      int idx = extensionList.indexOf(source);
      // indexOf compares with equals, which compares APF names. A source that is not one of the
      // extensions runs no extension, but the output below is still invoked.
      if (idx != -1) {
        // Pipe the notification trough the extension list
        idx = idx + 1;
        for (int i = idx; i < extensionList.size(); i++) {
          try {
            ExeManager extEm = (ExeManager)extensionList.get(i);
            // Each extension after the sender runs with this manager as handback; a failing one is
            // logged and the pipe goes on.
            extEm.handleNotification(notification, this);
          }
          catch (Throwable t) {
            cat.error("APF '" + getApfName() +
                      "' could not process update with id " +
                      notification.getSequenceNumber(), t);
          }
        }
      }
      invokeOutput(outputName, notification);
    }

  }

  /**
   * Extensions run in list order, and the loop stops right after one marks the notification
   * suppressed. If an extension throws, its suppression check is skipped, but the flag is checked
   * again before the main APF runs. Exceptions from the main APF are not caught.
   */
  public void handleNotification(Notification notification, Object handback) {
    int extListSize = extensionList.size();
    for (int i = 0; i < extListSize; i++) {
      ExeManager extEm = (ExeManager)extensionList.get(i);
      try {
        extEm.handleNotification(notification, handback);
        if(notification.isSuppressed()){
          break; //Stop notify pipeline
        }
      }
      catch (Throwable t) {
        cat.error("APF '" + getApfName() +
                  "' could not process notification with id " +
                  notification.getSequenceNumber(), t);
      }
    }
    if(!notification.isSuppressed()){
      apf.handleNotification(notification, handback);  //Main APF
    }
  }

  /**
   * Managers are equal when their APF names are equal, which is how indexOf in notifyUpdate finds
   * the sender; this manager's name must not be null.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ExeManager) {
      ExeManager anotherExeMan = (ExeManager)obj;
      return getApfName().equals(anotherExeMan.getApfName());
    }
    return false;
  }

  public ExeManager getExtension(String apfName) {
    int extListSize = extensionList.size();
    for (int i = 0; i < extListSize; i++) {
      ExeManager extEm = (ExeManager)extensionList.get(i);
      if (extEm.getApfName().equals(apfName))
        return extEm;
    }
    return null;
  }

  public void handleNotifications(List notifications, Object handback) {
    int size = notifications.size();
    for (int i = 0; i < size; i++) {
      Notification not = (Notification)notifications.get(i);
      handleNotification(not, handback);
    }
  }

  public String toString() {
    return "ExeInfo[apf=" + apfName + ";className=" + apfClassName +
        ";output=" + outputMap.toString() + ";extension=" + extensionList.toString() + "]";
  }

  public void setApfName(String apfName) {
    this.apfName = apfName;
  }

  public String getApfClassName() {
    return apfClassName;
  }

  public void setApfClassName(String className) {
    apfClassName = className;
  }

  public APF getApf() {
    return apf;
  }

  public void setApf(APF apf) {
    this.apf = apf;
  }

  public ExeManager getExtendedExeManager() {
    return extExeManager;
  }

  public void setExtendedExeManager(ExeManager extExeManager) {
    this.extExeManager = extExeManager;
  }

  /**
   * Only interfaces declared directly by the APF's own class count, and they are compared by
   * identity; interfaces from superclasses or superinterfaces do not count.
   */
  private boolean implementsInterface(APF apf, Class theInterface) {
    Class[] interfaces = apf.getClass().getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      if (theInterface == interfaces[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * The main APF is checked before the extensions, so it wins when both implement the interface;
   * the result is null when none does.
   */
  public APF getExtensionByInterface(Class theInterface) {
    if (implementsInterface(getApf(), theInterface)) {
      return getApf();
    }
    int extListSize = extensionList.size();
    for (int i = 0; i < extListSize; i++) {
      ExeManager extEm = (ExeManager)extensionList.get(i);
      APF extApf = extEm.getApf();
      if (implementsInterface(extApf, theInterface)) {
        return extApf;
      }
    }
    return null;
  }

  /**
   * The extended manager is searched with getExtensionByInterface, so the lookup climbs one level
   * only. OperationException is thrown when neither level has a match.
   */
  public APF getDependency(Class theInterface){
    APF extApf = getExtensionByInterface(theInterface);
    if(extApf == null){
      ExeManager extExeMan = getExtendedExeManager();
      if(extExeMan != null){
        APF apf = extExeMan.getExtensionByInterface(theInterface);
        if(apf != null){
          return apf;
        } else {
          throw new OperationException("Could not resolve dependecy for : " + theInterface.getName());
        }
      } else {
        throw new OperationException("Could not resolve dependecy for : " + theInterface.getName());
      }
    }
    return extApf;
  }
}
