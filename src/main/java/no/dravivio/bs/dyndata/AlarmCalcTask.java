/*
 * Sets the starting status of each alarm source in one subscription. It checks that a bean is
 * registered for the source's MOID and, when a subject is present, that alarm read permission is
 * granted. Then it calls init on the source with the result. cleanUp clears the execute flag,
 * which is checked before the loop, before each source and again before each init, so a stopped
 * task makes no further init calls.
 */
package no.dravivio.bs.dyndata;

import java.security.AccessControlException;
import java.security.Permission;
import java.util.Iterator;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.security.AxxAccessController;
import no.dravivio.mgt.security.MBeanPermission;

import org.apache.commons.collections.IteratorUtils;

/**
 * Class for calculating max severity on a target moid.
 */
class AlarmCalcTask implements Runnable, ICleanUp {

    private DataSubscription sub = null;
    /**
     * Cleared only by cleanUp and never set back, so a task cannot be restarted.
     */
    private boolean execute = true;

    private ManagementServer mgtServer;

    /**
     * Constructs calc task with a
     * subscription and a management server
     */
    public AlarmCalcTask(DataSubscription sub, ManagementServer mgtServer) {
        this.sub = sub;
        this.mgtServer = mgtServer;
    }

    public void run() {
        if (execute) {
            // The sources are filtered down to alarm sources by the service's shared predicate.
            Iterator<AlarmNotificationSource> almSources = IteratorUtils.filteredIterator(sub.sources(),
                    DynamicDataServiceImpl.almSourcePred);
            while (almSources.hasNext() && execute) {
                AlarmNotificationSource source = almSources.next();
                MOID moid = source.getMoid();
                int status = DataSource.OK;
                MOIDList moidList = mgtServer.queryMBeans(moid);
                if (moidList.size() == 0) {
                    // no MBean registered for the moid
                    status = DataSource.NON_EXISTING_MOID;
                }
                // This runs after the existence check, so a denial overrides NON_EXISTING_MOID.
                // For example, a missing MOID with denied permission ends as ACCESS_DENIED.
                try {
                    // With no subject there is no check, and the status stays OK or
                    // NON_EXISTING_MOID.
                    if (SubjectUtil.hasSubject()) {
                        Permission perm = new MBeanPermission(source.getMoid(),
                                "alarm", "read");
                        AxxAccessController.getAccessController()
                                .checkPermission(perm);
                    }
                } catch (AccessControlException e) {
                    // permission check failed
                    status = DataSource.ACCESS_DENIED;
                }
                // Checked again because cleanUp may have run during the query or the permission
                // check.
                if (execute) {
                    source.init(status);
                }
            }
        }
    }

    public void cleanUp() {
        execute = false;
    }
}
