/*
 * Serves table-valued attributes. get() names an AxxMBTable by the owning object's id plus the
 * attribute. The first time that name is missing from the resource's container database, get()
 * builds the table and registers it. The table draws its rows from the nested
 * ComplexTableRowProvider, which asks the managed resource for objects of the row class. Those
 * objects are narrowed by a parent index and by a "name=value" filter turned into an AND
 * expression. Subclasses can change the table id through createOid and the rows through
 * getRowProvider. The loader sets mappingEntry after construction.
 */
package no.dravivio.il.xmlrpc.strategy;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;

/**
 * A table attribute (TableEntry): its value is an AxxMBTable, "&lt;object id&gt;.&lt;attribute&gt;",
 * whose rows a ComplexTableRowProvider reads from the device. Subclasses give their own row
 * provider.
 */
public class ComplexTableStrategy {

    protected static Logger cat = Logger.getLogger(ComplexTableStrategy.class);

    /**
     * The entry this strategy serves.
     */
    protected XmlRpcMappingEntry mappingEntry;

    /**
     * The table MOID of the attribute; the table is made on first use.
     */
    public MOID get(MOID moid, String attribute, XmlRpcMappingEntry mentry, boolean supressError,
                    XmlRpcAdapter adapter) {
        // For example, object id "1.2" and attribute "Ports" give table id "1.2.Ports" in the same
        // resource, so repeated calls resolve to the same table.
        MOID tableMoid = new MOID(AxxMBTable.class.getName(), createOid(attribute, moid, mentry),
                moid.getResourceId());
        MBeanContainer container = (MBeanContainer) ServiceLocator.getInstance().lookup("MBeanContainer", true);
        XmlRpcResource resource = (XmlRpcResource) container.getMResource(moid.getResourceId());
        try {
            // The lookup only tests for existence. Its result is ignored, and
            // InstanceNotFoundException is the signal to build the table.
            resource.getContainerDB().getMBean(tableMoid);
        } catch (InstanceNotFoundException e) {
            // The cast relies on the entry being a TableEntry, which is what the loader pairs with
            // every table strategy.
            TableEntry entry = (TableEntry) mentry;
            XmlRpcBeanMapping rowMapping = resource.getMapper().getBeanMapping(entry.getRowClassname());
            // For a child row class the rows must sit under this object, so its index part becomes
            // the row index filter. Other row classes get no index filter.
            String parentIndex = rowMapping.isChild() ? MOIDUtil.getIndexPart(moid) : null;
            AxxMBTable.RowProvider rowProvider = getRowProvider(entry.getRowClassname(), entry.getOidPrefix(),
                    rowMapping.getClassId(), parentIndex, entry.getFilter());
            MBeanAttributeInfo aInfo = container.getMBeanInfo(moid).getAttribute(attribute);
            // Access mode and maximum row count come from the attribute's MBean metadata.
            AxxMBTable table = new AxxMBTable(rowProvider, aInfo.getTableAccess(), null, aInfo.getTableMaximumRows());
            table.setId(tableMoid);
            // Registering under tableMoid means later get() calls find the table in the lookup
            // above and return without rebuilding it.
            resource.getContainerDB().insertMBean(table);
        }
        return tableMoid;
    }

    /**
     * The object id of the table of an attribute.
     */
    protected String createOid(String attribute, MOID moid, XmlRpcMappingEntry mentry) {
        return moid.getObjectId().getId() + "." + attribute;
    }

    protected ManagementServer getServer() {
        return (ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", true);
    }

    protected AxxMBTable.RowProvider getRowProvider(String rowClassname, String oidPrefix, String classId,
                                                    String parentIndex, String filter) {
        return new ComplexTableRowProvider(rowClassname, oidPrefix, classId, parentIndex, filter);
    }

    /**
     * The rows of a table: the objects of the row class whose index starts with the parent index
     * (or the oid prefix) and that meet the filter ("name=value,...").
     */
    public static class ComplexTableRowProvider implements AxxMBTable.RowProvider {

        protected String rowClassname;
        protected String oidPrefix;
        protected String classId;
        protected String parentIndex;
        protected String filter;

        public ComplexTableRowProvider(String rowClassname, String oidPrefix, String classId, String parentIndex,
                                       String filter) {
            this.rowClassname = rowClassname;
            this.oidPrefix = oidPrefix;
            this.classId = classId;
            this.parentIndex = parentIndex;
            this.filter = filter;
        }

        public MOID[] getRows(ManagedResource resource) {
            List<MOID> rows = new ArrayList<MOID>();
            // An empty field list asks only for the rows themselves, and only each row's MOID is
            // kept.
            AxxIterator it = getRowIterator(resource, new String[0]);
            while (it.hasNext()) {
                // Rows are pulled in the iterator's preferred batch size until it is exhausted.
                // With no matching objects the result is an empty array.
                for (Object row : it.next_n(it.getPreferredBatchSize()))
                    rows.add(((MoAttributeList) row).getMOID());
            }
            return rows.toArray(new MOID[rows.size()]);
        }

        public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
            return mr.getIterator(rowClassname, oidPrefix, resolveWhereStatement(), fields);
        }

        public String getRowClassname() {
            return rowClassname;
        }

        public AxxIntConstraint getRowsConstraint() {
            // null here sets no constraint on the number of rows.
            return null;
        }

        public AxxIterator getAttributes(ManagedResource resource, String[] fields) {
            return getRowIterator(resource, fields);
        }

        /**
         * The where clause of the parent index and the filter, null when there is neither.
         */
        protected ManagedResourceWhere resolveWhereStatement() {
            // With neither a parent index nor a filter, no where clause is passed, and getIterator
            // selects by row class and oid prefix alone.
            if (parentIndex == null && filter == null)
                return null;
            ManagedResourceWhere where = new ManagedResourceWhere();
            where.setIndexFilter(parentIndex);
            if (filter != null) {
                AVLFExpression exp = new AVLFExpression(AVLFExpression.AND_EXPRESSION);
                // For example, filter "Type=1, Admin = up" becomes Type equals "1" AND Admin
                // equals "up". Both sides are trimmed, and the text after the first '=' is the
                // value.
                for (String term : filter.split(",")) {
                    int eq = term.indexOf('=');
                    exp.addEquals(term.substring(0, eq).trim(), term.substring(eq + 1).trim());
                }
                where.addAVLFExpression(exp);
            }
            return where;
        }
    }
}
