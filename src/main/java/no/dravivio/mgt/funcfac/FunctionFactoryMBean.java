package no.dravivio.mgt.funcfac;

import java.util.List;
import java.util.Map;

/**
 * The interface for the FuctionFactoryMBean. Use a
 * function factory to get hold of a function by name,
 * and do transformations with it. Additionaly, use the
 * factory to get the dependent maps (maps defined for
 * MAPPER Functions).
 *
 */
public interface FunctionFactoryMBean  {

    // XML tags and attributes of the function configuration
    String TAG_FUNCTIONS   = "functions";
    /**
     * Element and attribute names read by FunctionLoader when parsing function definitions.
     */
    String TAG_FUNCTION    = "function";
    String TAG_MAP         = "map";
    String TAG_RANGEMAP    = "rangemap";
    String TAG_DEAFULT     = "default";
    String ATTR_FUNCTION_NAME = "name";
    String ATTR_FUNCTION_GROUP = "group";
    String ATTR_FUNCTION_TYPE = "type";
    String ATTR_VALUE_IN = "in";
    String ATTR_VALUE_OUT = "out";
    
    String VAL_TRUE = "true";
    
    
    // defines
    public static final String FUNCTION_STANDARD_ALARM_COLOR = "Standard Alarm Coloring";


    // Mapper operations

    /**
     * Returns the transformed value given an input object.
     *
     * @param functionName the function name.
     * @param inValue the input value to map.
     * @return the mapped value.
     * @throws FunctionException thrown if user has sent in bad data.
     */
    public Object getValue(String functionName, Object inValue)
    throws FunctionException;

    /**
     * Gets a Function by its name.
     *
     * @param functionName the function name.
     * @return the function.
     * @throws FunctionException for invalid configuration when function name is not found.
     */
    public Function getFunction(String functionName)
    throws FunctionException;

    /**
     * Get a list of all function names.
     * @return the List containing the names of the functions.
     */
    public List<String> getFunctionNames();

    /**
     * Returns a group of functions.
     *
     * @param groupName The name of the group.
     * @return the list of functions(Strings) in a group.
     */
    public List<String> getFunctionGroup(String groupName);

    /**
     * Gets the Map used by the mapper function.
     *
     * @param functionName the function name.
     * @return the map.
     * @throws FunctionException thrown if user has sent in bad data.
     */
    public Map<Object, Object> getFunctionMap(String functionName)
    throws FunctionException;

}
