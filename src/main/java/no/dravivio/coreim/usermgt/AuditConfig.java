/*
 * Exposes audit configuration as a management bean whose Functions attribute references an
 * AuditConfigTable registered under this bean's resource with the fixed object id
 * AuditConfigTable. Reading the attribute creates that table when needed.
 */
package no.dravivio.coreim.usermgt;

import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.TableRef;

public class AuditConfig extends DefaultDynamicMBean {
    
    private static Logger log = Logger.getLogger();

    public AuditConfig(MBeanInfo info) {
        super(info);
    }
    
    public TableRef getFunctions() {
        MOID moid = new MOID(AuditConfigTable.class.getName(), "AuditConfigTable", 
                context.getResource().getRID());

        try {
            // A table that already exists is reused silently. Other create failures are only
            // logged, and a TableRef to the same MOID is still returned.
            context.getManagementServer().create(moid, null, null);
        } catch (InstanceAlreadyExistsException e) {
        } catch (OperationException e) {
            log.error("Caught exeption", e);
        } catch (MBeanException e) {
            log.error("Caught exeption", e);
        }
        return new TableRef(moid);
    }

}
