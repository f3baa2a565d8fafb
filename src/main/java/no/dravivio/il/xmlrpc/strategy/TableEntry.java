package no.dravivio.il.xmlrpc.strategy;

/**
 * A table attribute: its rows are the device objects of the row class, under the object holding
 * the table when the row class is a child class, filtered by filter ("name=value,...").
 */
public class TableEntry extends XmlRpcMappingEntry {

    private String rowClassname;
    private String oidPrefix;
    private String filter;
    private ComplexTableStrategy strategy;

    /**
     * filter may be null for no filter. Otherwise it is comma-separated name=value terms, and each
     * term must hold '='.
     */
    public TableEntry(String attribute, XmlRpcBeanMapping beanMapping, String rowClassname, String oidPrefix,
                      String filter, ComplexTableStrategy strategy) {
        super(attribute, beanMapping);
        this.rowClassname = rowClassname;
        this.oidPrefix = oidPrefix;
        this.filter = filter;
        this.strategy = strategy;
    }

    public String getRowClassname() {
        return rowClassname;
    }

    public String getOidPrefix() {
        return oidPrefix;
    }

    public String getFilter() {
        return filter;
    }

    public ComplexTableStrategy getStrategy() {
        return strategy;
    }
}
