package no.dravivio.il.xmlrpc.strategy;

/**
 * An attribute whose value a ComplexScalarStrategy works out from device attribute attributeId of
 * class classId; className names the MBean class of the result.
 */
public class ComplexScalarEntry extends XmlRpcMappingEntry {

    private String attributeId;
    private String classId;
    private String className;
    private ComplexScalarStrategy strategy;

    /**
     * Holds the values as given, without checks, so nulls pass through to whoever reads them.
     */
    public ComplexScalarEntry(String attribute, XmlRpcBeanMapping beanMapping, String attributeId, String classId,
                              String className, ComplexScalarStrategy strategy) {
        super(attribute, beanMapping);
        this.attributeId = attributeId;
        this.classId = classId;
        this.className = className;
        this.strategy = strategy;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public ComplexScalarStrategy getStrategy() {
        return strategy;
    }
}
