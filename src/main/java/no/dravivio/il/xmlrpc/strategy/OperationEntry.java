package no.dravivio.il.xmlrpc.strategy;

import java.io.Serializable;

/**
 * An MBean operation mapped to a device invoke id. Parameter n (from 1) is sent as "n"; a
 * parameter of a mapped class (getParameterClasses) goes as that class's attribute struct. An
 * operation with a strategy is run by the strategy.
 */
public class OperationEntry implements Serializable {

    private String operationName;
    private String operationId;
    private String[] parameterClasses;
    private OperationStrategy strategy;

    /**
     * Values are kept as given. The strategy may be null; only an entry with a strategy is run by
     * it.
     */
    public OperationEntry(String operationName, String operationId, String[] parameterClasses,
                          OperationStrategy strategy) {
        this.operationName = operationName;
        this.operationId = operationId;
        this.parameterClasses = parameterClasses;
        this.strategy = strategy;
    }

    public String getOperationName() {
        return operationName;
    }

    public String getOperationId() {
        return operationId;
    }

    /**
     * Returns the array itself, so a caller's changes to it show in this entry.
     */
    public String[] getParameterClasses() {
        return parameterClasses;
    }

    public OperationStrategy getStrategy() {
        return strategy;
    }
}
