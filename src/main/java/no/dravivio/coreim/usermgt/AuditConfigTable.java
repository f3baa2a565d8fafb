/*
 * Presents the AuditLog singleton's audit functions as a management table whose rows are
 * AuditConfigEntry beans. Row MOIDs are built on demand in getRows, one per function. Each row
 * bean is registered with the management server as the rows are listed, so the table's content
 * follows whatever functions AuditLog holds at the time of the call.
 */
package no.dravivio.coreim.usermgt;

import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.audit.AuditFunction;
import no.dravivio.mgt.audit.AuditLog;

public class AuditConfigTable extends DefaultMo implements AuditConfigTableMBean {

    public AxxIterator getRowIterator(String[] fields, boolean throwException) {
        throw new AxxRuntimeException("getRowIterator not implemented!");
    }

    public AxxIterator getRowIterator(String[] fields) {
        throw new AxxRuntimeException("getRowIterator not implemented!");
    }

    public AxxIterator getAttributes(String[] fields) {
        return null;
    }

    public MOID addRow(AttributeList alist) throws MBeanException,
            OperationException {
        return null;
    }

    public AxxIterator addRows(AttributeList[] alist) throws MBeanException,
            OperationException {
        return null;
    }

    public void deleteRow(MOID childMoid) throws MBeanException,
            OperationException {
    }

    public AxxIterator deleteRows(MOIDList childMoid) throws MBeanException,
            OperationException {
        return null;
    }

    public AxxIterator editRows(MoAttributeList[] alist) throws MBeanException,
            OperationException {
        return null;
    }

    public int getBatchSize() {
        return 0;
        /**
         * allow no batching
         */
    }

    public void clear() throws MBeanException, OperationException {
    }

    public int getAccess() {
        return 0;
        /**
         * Allow no access, per default
         */
    }

    /**
     * getRows puts this class name into every row MOID it builds, so each row is an
     * AuditConfigEntry.
     */
    public String getRowClassname() {
        return AuditConfigEntry.class.getName();
    }
    public AxxIntConstraint getRowsConstraint() {
        return null;
        /**
         * null because no constraint now
         */
    }

    public Map getDefaultValues() {
        return null;
    }

    /**
     * Returns one MOID per function in the map's value order, or null when AuditLog has no
     * function map. An empty map gives an empty array, since the array length comes from the map
     * size.
     */
    public MOID[] getRows() {
        AuditLog log = AuditLog.getInstance();
        Map f = log.getFunctions();
        if (f != null) {
            MOID[] rows = new MOID[f.size()];
            Iterator iter = f.values().iterator();
            for (int i = 0; i < rows.length; i++) {
                AuditFunction element = (AuditFunction) iter.next();
                // The object id "id:" plus the function name is what AuditConfigEntry splits at
                // its first colon to find the function again. Rows carry the table's own resource
                // id.
                rows[i] = new MOID(getRowClassname(), "id:" + element.getFunction(), 
                        this.moid.getResourceId());
                try {
                    // Registering the row bean here lets callers use the returned MOIDs at once.
                    // Any exception, such as an instance already existing from an earlier listing,
                    // is ignored and the MOID is still returned.
                    context.getManagementServer().create(rows[i], null, null);
                } catch (Exception e) {
                }
            }
            return rows;
        }
        return null;
    }

}
