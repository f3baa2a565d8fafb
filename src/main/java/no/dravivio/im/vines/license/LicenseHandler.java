/*
 * Gathers the values needed for a license key file request. One batch reads Fingerprint from this
 * MBean, plus Name and Location from a fixed System object on the same resource. The batch is
 * executed once, and its results are read back by position.
 */
package no.dravivio.im.vines.license;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

/**
 * Controller for LicenseHandler mbean.
 */
public class LicenseHandler extends DefaultDynamicMBean {

    /**
     * This logger is used only to report a failed attribute read.
     */
    private static Logger log = Logger.getLogger();

    /**
     * Default constructor.
     *
     * @param info
     *            The multibean definition.
     */
    public LicenseHandler(MBeanInfo info) {
        super(info);
    }

    /**
     * Retrieves all attributes required for license key file request.
     *
     * @return map containing the following attributes:
     *         <ul>
     *         <li>fingerprint</li>
     *         <li>swlt</li>
     *         <li>neName</li>
     *         <li>neLocation</li>
     *         <li>dcnHost</li>
     *         </ul>
     */
    public Map<String, String> getLKFRequestInfo() {
        final Map<String, String> rc = new HashMap<String, String>();
        String fingerprint = null;
        String swlt = null;
        String neName = null;
        String neLocation = null;
        String dcnHost = null;
        try {
            final Batch batch = new Batch();
            batch.getAttribute(this.moid, "Fingerprint");
            // The System MOID uses a fixed OID on the same resource id as this MBean.
            final MOID sysmoid = new MOID("no.dravivio.im.vines.device.System",
                    "System.43", this.moid.getResourceId());
            batch.getAttributes(sysmoid, new String[] { "Name", "Location" });
            swlt = "no idea"; // TODO: find property containging SWPL release
            // description
            dcnHost = "no idea"; // TODO: find property containing DCN Server
            // Host name

            this.resource.executeBatch(batch);

            // Results are indexed in the order the batch calls were added: 0 is the Fingerprint
            // get and 1 is the System get. Reordering those calls would cast the wrong result.
            final BatchGet g0 = (BatchGet) batch.getBatchList().get(0);
            final AttributeList g0res = (AttributeList) g0.getResult();
            fingerprint = (String) g0res.getValue("Fingerprint");

            final BatchGet g1 = (BatchGet) batch.getBatchList().get(1);
            final AttributeList g1res = (AttributeList) g1.getResult();
            neName = (String) g1res.getValue("Name");
            neLocation = (String) g1res.getValue("Location");
        }
        catch (final Exception ex) {
            log
                    .error("getLKFRequestInfo:_Unable to get attributes",
                            ex);
        }
        // All five keys are always present, though their values may be null.
        rc.put("fingerprint", fingerprint);
        rc.put("swlt", swlt);
        rc.put("neName", neName);
        rc.put("neLocation", neLocation);
        rc.put("dcnHost", dcnHost);
        return rc;
    }
}
