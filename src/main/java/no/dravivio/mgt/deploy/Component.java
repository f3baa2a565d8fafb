package no.dravivio.mgt.deploy;

import java.util.List;
import java.util.Map;

import no.dravivio.common.config.ConfigContainer;

/**
 * Interface describing a service component: a named, typed configuration
 * container holding string properties and lists of string values.
 */

public interface Component extends ConfigContainer {

  public String getDescription();
  public void   setDescription(String description);

  public String getName();


  /**
   * Returns the type name of this object. By recording this information
   * in the repository, we may use it as a "template" to create the actual
   * components when installing component types and their default relations
   * in the system according to the initial bootstrap registry configuration.
   * (e.g uno:PSTN)
   * @return String
   */
  public String getType();

  /**
   * Set the type name of this component.
   * See method {@link getType()} for more information about type use.
   * @param type
   */
  public void   setType(String type);

  /**
   * Sets the name of this component.
   */
  public void   setName(String name);


  /**
   * Returns a predefined property. If property is not defined this
   * method retuns null.
   * @param name name of property
   * @return String value of property or null.
   */
  public String getProperty(String name);

  /**
   * Sets a property
   * @param name
   * @param property
   */
  public void   setProperty(String name, String property);

  /**
   * Returns the map of all properties.
   */
  public Map   getProperties();

  /**
   * Returns a property containing a list of values. If no property is set
   * with this name tehn this method returns null.
   * @param name
   * @return list of values associated with property name
   */
  public List<String>  getPropertyList(String name);

  /**
   * Associate a list of String values with a property.
   * @param name name of the property of the list
   * @param list list value of property-
   */
  public void setPropertyList(String name, List<String> list);

}
