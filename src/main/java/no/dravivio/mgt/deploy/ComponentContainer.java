/*
 * Config container that also holds a component's name, type, description, single string properties
 * and string-list properties. Each getter calls ensureInitialized before it reads a field, so the
 * container's source is loaded first. The setters write fields directly, as a loader filling the
 * component would. getComponent fetches a component by id from the "component" type of the default
 * ConfigManager.
 */
package no.dravivio.mgt.deploy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigSource;
import no.dravivio.common.config.SourceId;

public class ComponentContainer extends ConfigContainerImpl implements Component {
  private static Logger log = Logger.getLogger();
  private Map<String,String> properties = new HashMap<String,String>();
  private Map<String,List<String>> propertyLists = new HashMap<String,List<String>>();
  private String name;
  private String type;
  private String description;

  public ComponentContainer() {
    super();
  }

  public ComponentContainer(ConfigSource source) {
    super(source);
  }

  public ComponentContainer(SourceId id) {
    super(id);
  }

  public String getDescription() {
    ensureInitialized();
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * A name that differs from the id of the container's source only logs a warning. The given name
   * is still stored.
   */
  public void setName(String name) {
    this.name = name;
    if (!super.getId().getId().equals(name)) {
      log.warn("Component container name (" + getSource().toString() + ")" + " does not match specified name tag '" + name + "'");
    }
  }

  public String getName() {
    ensureInitialized();
    return name;
  }

  public String getProperty(String name) {
    ensureInitialized();
    return properties.get(name);
  }

  public void setProperty(String name, String property) {
    properties.put(name, property);
  }

  /**
   * Returns the internal map itself, so any change a caller makes shows up in this component.
   */
  public Map<String, String> getProperties() {
    ensureInitialized();
    return properties;
  }

  public String getType() {
    ensureInitialized();
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public static Component getComponent(String id) {
    ConfigManager mgr = ConfigManager.Default.lookup();
    // The last argument passed is false.
    return (Component) mgr.getContainer("component", id, false);
  }

  public List<String> getPropertyList(String name) {
    ensureInitialized();
    return propertyLists.get(name);
  }

  public void setPropertyList(String name, List<String> list) {
    propertyLists.put(name, list);
  }


}
