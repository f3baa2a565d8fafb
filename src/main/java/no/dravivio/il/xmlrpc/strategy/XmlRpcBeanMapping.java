package no.dravivio.il.xmlrpc.strategy;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mapping of one MBean class to a device class: its attribute entries by attribute name and
 * its operations. Objects of a child class live under a parent object, their index starting
 * with the parent's index.
 */
public class XmlRpcBeanMapping extends LinkedHashMap<String, XmlRpcMappingEntry> {

    private static final long serialVersionUID = 2936462019315771021L;

    private String className;
    private String classId;
    private String oidPattern;
    private String oidNumbers;
    private boolean child;
    /**
     * Operations are kept apart from the attribute entries in the map itself. They are keyed by
     * operation name and kept in the order they were added.
     */
    private Map<String, OperationEntry> opEntries = new LinkedHashMap<String, OperationEntry>();

    public XmlRpcBeanMapping(String className, String classId, String oidPattern, String oidNumbers, boolean child) {
        this.className = className;
        this.classId = classId;
        this.oidPattern = oidPattern;
        this.oidNumbers = oidNumbers;
        this.child = child;
    }

    public String getClassName() {
        return className;
    }

    public String getClassId() {
        return classId;
    }

    public String getOidPattern() {
        return oidPattern;
    }

    public String getOidNumbers() {
        return oidNumbers;
    }

    public boolean isChild() {
        return child;
    }

    public void addOperationEntry(OperationEntry entry) {
        // A second operation with the same name replaces the first one.
        opEntries.put(entry.getOperationName(), entry);
    }

    public OperationEntry getOperationEntry(String operationName) {
        return opEntries.get(operationName);
    }

    public Collection<OperationEntry> getOpEntries() {
        return opEntries.values();
    }
}
