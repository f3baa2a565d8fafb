package no.dravivio.mgt;

import java.util.LinkedHashMap;

/**
 * An operation's parameters by name, in declaration order: an MoAttributeList to be filled in for
 * MBean parameters, the type name for the others.
 */
public class OperationParamMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = -5092638811257328419L;

    /**
     * Returns the attribute list of the named MBean parameter.
     */
    public MoAttributeList getMBeanParameterAttributes(String name) {
        // Gives null for an unknown name, and throws ClassCastException for a parameter that holds
        // a type name rather than an attribute list.
        return (MoAttributeList) get(name);
    }

    /**
     * Returns the parameter values in declaration order, as the operation takes them.
     */
    public Object[] toArray() {
        // LinkedHashMap keeps insertion order, so the values come out in the order the parameters
        // were put in.
        return values().toArray();
    }
}
