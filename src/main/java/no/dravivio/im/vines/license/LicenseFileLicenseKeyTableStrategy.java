package no.dravivio.im.vines.license;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingEntry;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;

/**
 * A more complex table strategy that differentiates license package files LicenseKeyList rows, beased on the
 * LicenseKeyFile attribute of the data node
 * 
 *
 */
public class LicenseFileLicenseKeyTableStrategy extends ComplexTableStrategy {


    /**
     * Set by get and read by getRowProvider, so with concurrent calls on one instance a row
     * provider may pick up another file's MOID.
     */
    private MOID entryMoid = null;

    /**
     * 
     * {@inheritDoc}
     * 
     * Assumes sequential access
     */
    @Override
    public MOID get(MOID moid, String attribute, XmlRpcMappingEntry mentry,
            boolean supressError, XmlRpcAdapter adapter) {

        entryMoid = moid;

        return super.get(moid, attribute, mentry, supressError, adapter);
    }

    /**
     * 
     * {@inheritDoc} Hook to provide a row provider with some extra information to resovle not aggregated tables
     */
    @Override
    protected AxxMBTable.RowProvider getRowProvider(String rowClassname,
            String oidPrefix, String classId, String parentIndex, String filter) {
        Map<String, Object> avfilter = new HashMap<String, Object>();

        // The row provider captures the MOID of the current file now, not at iteration time.
        avfilter.put("LicenseKeyFile", entryMoid);
        return new LicenseFileLicenseKeyTableRowProvider(rowClassname,
                oidPrefix, classId, parentIndex, filter, avfilter);
    }

    /**
     * Class providing a filtered table view
     * 
     */
    public static class LicenseFileLicenseKeyTableRowProvider extends
            ComplexTableRowProvider {

        private Map<String, Object> avfilter = new HashMap<String, Object>();

        public LicenseFileLicenseKeyTableRowProvider(String rowClassname,
                String oidPrefix, String classId, String parentIndex,
                String filter, Map<String, Object> avf) {
            super(rowClassname, oidPrefix, classId, parentIndex, filter);
            avfilter = avf;
        }

        @Override
        public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {

            MOID filemoid = (MOID) avfilter.get("LicenseKeyFile");
            // Rows are matched by class and index of the file MOID through a LIKE expression, not
            // by exact MOID equality.
            String oid = MOIDUtil.getIndexPart(filemoid);

            // Register all rows beloning to licensefile
            // This attribute must be present in Table Mbean used
            AVLFExpression exp = new AVLFExpression(1);
            exp.addMOIDLIKE("LicenseKeyFile", filemoid.getClassname(), oid,
                    null);
            ManagedResourceWhere where = resolveWhereStatement();

            // The filter is added to any existing where clause, or to a new one if there is none.
            if (where == null) {
                where = new ManagedResourceWhere();
            }
            where.addAVLFExpression(exp);

            return mr.getIterator(rowClassname, null, where,
                    fields);
        }
    }
}
