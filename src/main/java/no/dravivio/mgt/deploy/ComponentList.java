package no.dravivio.mgt.deploy;

import java.util.Set;

/**
 * Queries over the configured components by name, type and property value.
 */
public interface ComponentList {

  /**
   * Find components where the property value is equal to the expected
   * value
   */
  public static final int EQUAL = 0;

  /**
   * find components where the property value contains the expected
   * value
   */
  public static final int CONTAIN = 1;


  /**
   * Returns the property value of a given property of the named component.
   * @param componentName
   * @param property
   * @return property value
   */
  public String getProperty(String componentName, String property);

  /**
   * Return the Component object of the component of th e given name.
   * @param name
   * @return
   */
  public Component getComponent(String name);

  /**
   * Returns a set containing all component names.
   * @return
   */
  public Set<String> getComponentNames();

  /**
   * Returns a set containing all component names whom's type match
   * the parameter type.
   * @param type
   * @return
   */
  public Set<String> getComponentNames(String type);

  /**
   * Returns a set containing all component names of the given type whose
   * value of the given property is the empty string.
   * @param type
   * @param property
   * @return
   */
  public Set<String> getComponentNames(String type, String property);

  /**
   * Returns a set containing all component names of the of the given type that has a property
   * with the matches the property name and value.
   * @param type
   * @param property
   * @param value
   * @return
   */
  public Set<String> getComponentNames(String type, String property, String value);

  /**
   * Returns a set containing all component names of the type given and proeprties as above equal or
   * partly equal. If the attribute oper is set to EQUAL, then the propert value has to equal the value.
   * If attribute has the value CONTAIN it is sufficient that the property value contains the value.
   * @param type
   * @param property
   * @param oper
   * @param value
   * @return
   */
  public Set<String> getComponentNames(String type, String property, int oper, String value);

  /**
   * utility method to convert a set to an array
   * @param set
   * @return
   */
  public String[] setToArray(Set set);

}
