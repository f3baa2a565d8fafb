package no.dravivio.im.vines.license;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.avlf.AVLFExpression;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingEntry;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;

/**
 * A more complex table strategy that differentiates license package files LicenseKeyList rows, beased on the
 * ProductNumber attribute of the data node
 * 
 *
 */
public class LicenseFeatureLicenseKeyTableStrategy extends ComplexTableStrategy {

    /**
     * Holds the last product number read per MOID string, so each call can detect that it changed.
     */
    private Map<String, String> moid_prodNr = new HashMap<String, String>();

    /**
     * Shared state set by get and read later by getRowProvider, so the two calls must run in
     * sequence for the same MOID.
     */
    private String productNumber = null;

    @Override
    public MOID get(MOID moid, String attribute, XmlRpcMappingEntry mentry,
            boolean supressError, XmlRpcAdapter adapter) {

        // FIXME: Find a proper workaround !
        // Can not use moid_prodno with more than one Mbean

        String read_pnr = null;

        // The old productnumber
        String pnr = moid_prodNr.get(moid.toString());

        // Get new productnumber
        try {
            read_pnr = (String) getServer().getAttribute(moid, "ProductNumber");
            // If the read fails, productNumber keeps its previous value and the map is not
            // updated.
            productNumber = read_pnr;
            moid_prodNr.put(moid.toString(), read_pnr);
        } catch (MBeanException e) {
            cat.warn("Unable to get Product Number for " + moid, e);
        }

        // If this is to be a dynamic object than new product numbers would
        // have caused
        // the rowClass to be missing in order to create a void entry for
        // LicenseKeyList
        // to register a product numbers row
        if (pnr != null && !pnr.equals(read_pnr)) {

            // Actually render the valid list
            // workaround to register the row at the everytime
            // the number of licenseKeys differ on the same
            // license file

            MOID tableMoid = new MOID("no.dravivio.mgt.AxxMBTable", createOid(
                    attribute, moid, mentry), moid.getResourceId());
            getServer().delete(tableMoid);
        }

        return super.get(moid, attribute, mentry, supressError, adapter);
    }

    protected AxxMBTable.RowProvider getRowProvider(String rowClassname,
            String oidPrefix, String classId, String parentIndex, String filter) {
        Map<String, Object> avfilter = new HashMap<String, Object>();
        // Prevent old productnr from being listed
        // and also for future use

        avfilter.put("ProductNumber", productNumber);
        return new LicenseFileLicenseKeyTableRowProvider(rowClassname,
                oidPrefix, classId, parentIndex, filter, avfilter);
    }

    public static class LicenseFileLicenseKeyTableRowProvider extends
            ComplexTableRowProvider {

        /**
         * Replaced by the constructor argument; the initial map is never read.
         */
        private Map<String, Object> avfilter = new HashMap<String, Object>();

        public LicenseFileLicenseKeyTableRowProvider(String rowClassname,
                String oidPrefix, String classId, String parentIndex,
                String filter, Map<String, Object> avf) {
            super(rowClassname, oidPrefix, classId, parentIndex, filter);
            avfilter = avf;
        }

        @Override
        public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
            String prodNr = (String) avfilter.get("ProductNumber");
            // Register all rows beloning to productnumber
            // This attribute must be present in Table Mbean used
            AVLFExpression exp = new AVLFExpression(1);
            // Only rows whose ProductNumber equals the captured value are listed; the row class
            // must carry that attribute.
            exp.addEquals("ProductNumber", prodNr);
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
