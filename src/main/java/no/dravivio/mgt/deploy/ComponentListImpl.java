/*
 * Single shared component directory built over the ConfigManager's "component" type manager.
 * getInstance creates it on first use and discards it when no type manager could be resolved. Each
 * name query fetches the type manager again, loads every component container and filters by type,
 * then by one property. The type manager and config manager are static fields shared by every
 * caller.
 */
package no.dravivio.mgt.deploy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.config.SourceId;

public class ComponentListImpl implements ComponentList {
  private static ComponentList instance = null;
  private static ConfigTypeManager cmpMgr = null;

  private static ConfigManager confmgr = null;

  /**
   * The ConfigManager is looked up with the flag false. If it comes back null, cmpMgr stays null.
   */
  private ComponentListImpl(){
    ServiceLocator sl = ServiceLocator.getInstance();
    confmgr = (ConfigManager) sl.lookup("ConfigManager",false);
    if (confmgr != null)
      cmpMgr = confmgr.getTypeManager("component");
  }

  public String getProperty(String name, String property) {
    Component cmp = getComponent(name);
    if (cmp != null)
      return cmp.getProperty(property);
    return null;
  }

  public Component getComponent(String name) {
    return (Component) cmpMgr.getContainer(name, false);
  }

  /**
   * If construction left cmpMgr null, the new instance is thrown away. The caller then gets null,
   * and the next call tries again.
   */
  public static ComponentList getInstance() {
    if (instance == null){
      instance = new ComponentListImpl();
      if (cmpMgr==null){
        instance=null;
      }
    }
    return instance;
  }

  /**
   * Copies the elements in the set's iteration order. Each element must be a String, or the cast
   * fails.
   */
  public String[] setToArray(Set set) {
    String[] retval = new String[set.size()];
    Iterator iter = set.iterator();
    for (int i = 0; i < retval.length; i++) {
      String element = (String) iter.next();
      retval[i] = element;
    }
    return retval;
  }

    /**
     * Fetches the type manager again, then loads each source id's container and collects its
     * getName value, all while holding this object's lock.
     */
    public Set<String> getComponentNames() {
    Set<String> retval = new HashSet<String>();
    synchronized(this) {
      // Refresh type manager to make always synchronized with latest configuration.
      cmpMgr = confmgr.getTypeManager("component");

      Set<SourceId> set = cmpMgr.getSourceIds();
      Iterator<SourceId> iter = set.iterator();
      while (iter.hasNext()) {
        SourceId sid = iter.next();
        Component component = (Component) cmpMgr.getContainer(sid.getId(), true);
        retval.add(component.getName());
      }
    }
    return retval;
  }

  /**
   * A null type returns every component name. Otherwise only components whose type equals the
   * argument exactly are kept, and those with a null type are skipped.
   */
  public Set<String> getComponentNames(String type) {
    if (type == null)
      return getComponentNames();
    Set<String> temp = new HashSet<String>();
    // Refresh type manager to make always synchronized with latest configuration.
    cmpMgr = confmgr.getTypeManager("component");
    Set<SourceId> set = cmpMgr.getSourceIds();
    Iterator<SourceId> iter = set.iterator();
    while (iter.hasNext()) {
      SourceId sid = iter.next();
      Component component = (Component) cmpMgr.getContainer(sid.getId(), true);
      if (component != null &&
          component.getType() != null &&
          component.getType().equals(type)) {
        temp.add(component.getName());
      }
    }
    return temp;
  }

  /**
   * Matches with EQUAL against the empty string, so it finds components whose property is exactly
   * "".
   */
  public Set <String> getComponentNames(String type, String property) {
    return getComponentNames(type, property, ComponentList.EQUAL, "");
  }

  public Set <String> getComponentNames(String type, String property, String value) {
    return getComponentNames(type, property, ComponentList.EQUAL, value);
  }

  /**
   * Takes the components of the type, or all of them when type is null, and tests one property.
   * Components without that property are skipped. EQUAL needs an exact match, and CONTAIN needs a
   * substring match. For a property "PSTN" and value "PS", CONTAIN matches but EQUAL does not. An
   * unknown oper throws only when some candidate actually has the property.
   */
  public Set <String> getComponentNames(String type, String property, int oper, String value) {
    if (property == null) {
      throw new IllegalArgumentException("property shall not be null");
    }
    if (value == null){
      throw new IllegalArgumentException("value shall not be null");
    }
    Set <String> set = getComponentNames(type);
    Set <String> retvalue = new HashSet<String> ();
    Iterator <String> iter = set.iterator();
    while(iter.hasNext()){
      String name = iter.next();
      String tmpProp = getComponent(name).getProperty(property);
      if (tmpProp != null) {
        switch (oper){
          case EQUAL:
            if (tmpProp.equals(value))
              retvalue.add(name);
            break;
          case CONTAIN:
            if (tmpProp.indexOf(value) != -1)
                retvalue.add(name);
            break;
          default:
            throw new IllegalArgumentException("Not legal value for oper:"+oper);
        }
      }
    }
    return retvalue;
  }
}
