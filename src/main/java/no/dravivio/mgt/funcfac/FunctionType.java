package no.dravivio.mgt.funcfac;

/**
 * FunctionType objects creates a new Function from the given name.
 *
 */
public interface FunctionType {


    /**
     * Gets the name of the type.
     *
     * @return the Function class name.
     */
    public String getTypeName();


    /**
     * Creates a new Function.
     *
     * @param name the function name.
     * @param group the function group.
     * @return the newly created function.
     */
    public Function createFunction(String name, String group);

}
