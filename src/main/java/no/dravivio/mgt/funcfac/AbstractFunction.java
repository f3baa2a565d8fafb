package no.dravivio.mgt.funcfac;

import java.io.Serializable;

/**
 * Abstract class for implemeting functions.
 *
 */
public abstract class AbstractFunction implements Function, Serializable  {

    /** The serialVersionUID */
    static final long serialVersionUID = -6849921348668792341L;

    /** The function name */
    private String name;

    /** The function group name */
    private String groupName;

    /**
     * Constructor
     * @param name the function name
     * @param groupName the function group name
     */
    public AbstractFunction(String name, String groupName) {
        // Only the name is required; groupName may be null.
        if (name == null) {
            throw new IllegalArgumentException("The Function must have a name");
        }
        this.name = name;
        this.groupName = groupName;
    }

    /**
     * Returns the functions name
     *
     * @return the name
     */

    public String getFunctionName() {
        return name;
    }

    /**
     * Returns the functions group name
     *
     * @return the name
     */

    public String getFunctionGroupName() {
        return groupName;
    }

    /**
     * sets the default value for this function
     * @param value the value
     */
    public abstract void setDefaultValue(String value); 
}
