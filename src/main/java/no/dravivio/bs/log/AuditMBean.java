package no.dravivio.bs.log;

import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * Management interface for the Audit class.
 */
public interface AuditMBean {
    /**
     * Gets auditrecords based on the specified filter.
     * @param filter the flter to apply.
     * @return AxxIterator object contating the audit records.
     * @exception MBeanException on operation errors.
     */
    public AxxIterator getAuditRecords(NotExprFilter filter) throws MBeanException;

    /**
     * Gets the function names used in the audit system.
     * @return a list contatining the function names.
     * @exception MBeanException on operation errors.
     */
    public List getFunctionSet() throws MBeanException;
}
