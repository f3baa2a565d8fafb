package no.dravivio.mgt.funcfac;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default implementation of one-to-one mapper Function.
 * to use this class as a transformer, the caller passes
 * in object, and the transform will return the corresponding
 * mapped out object.
 *
 */
public abstract class AbstractMapperFunction extends AbstractFunction  {

    /** The map holding the input to output values. */
    private Map<Object, Object> valueMap = Collections.synchronizedMap(new LinkedHashMap<Object, Object>());

    /**
     * Constructor.
     * @param name the function name
     * @param groupName the group name
     */
    public AbstractMapperFunction(String name, String groupName) {
        super(name, groupName);
    }
    
    /**
     * Inserts go into a synchronized LinkedHashMap, so mappings keep their insertion order.
     */
    public void add(Object inValue, Object outValue) {
    	valueMap.put(inValue, outValue);
    }
    
    public Object get(Object inValue) {
    	return valueMap.get(inValue);
    }
    
    /**
     * Returns the functions mapping
     * @return the map
     */
    public Map<Object, Object> getFunctionMap() {
       // The live map is returned, not a copy; changes made through it affect this function.
       return valueMap;
    }

    /**
     * Adds a mapping.
     * @param inValue the input value to map.
     * @param outValue the output value to map.
     */
    public abstract void addFunctionMap(String inValue, String outValue);
    
    
    /**
     * Merges this function map with another. Overwrites existing keys if they are defined
     * @param function - The funciton to merge with
     */
    void merge(AbstractMapperFunction function) {
    	// Keys from the other function overwrite keys already here; entries present only in this
    	// function are kept.
    	valueMap.putAll(function.getFunctionMap());
    }
}
