/*
 * Serves audit queries over management calls and keeps no state of its own. getAuditRecords
 * fetches the "auditlog" dataview from the shared Storage instance on every call and runs the
 * filter's expression against it. getFunctionSet reads the function map of the AuditLog instance
 * and returns its function names.
 */
package no.dravivio.bs.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.db.Storage;
import no.dravivio.mgt.DefaultMo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.audit.AuditFunction;
import no.dravivio.mgt.audit.AuditLog;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * The Server side implementation of the AuditMBean interface.
 */
public class Audit extends DefaultMo implements AuditMBean
{
    /**
     * Reference to the standard logger.
     */
    private static Logger log = Logger.getLogger();

    private static final String STORAGE_ID = "auditlog";

    public AxxIterator getAuditRecords(NotExprFilter filter) throws MBeanException {
        try {
            return Storage.getInstance().getDataview(STORAGE_ID).query(filter.getFilter());
        } 
        catch(Exception e) {
            // Any failure, including a missing dataview, is logged with the filter expression and
            // then rethrown as MBeanException.
            log.error("Query '" + filter.getFilter() + "' could not be executed",e);
            throw new MBeanException(e);
        }
    }

    public List getFunctionSet() throws MBeanException {
        Map funcMap = AuditLog.getInstance().getFunctions();
        // The list is presized to the map's entry count; names that repeat across entries are all
        // kept.
        List l = Collections.synchronizedList(new ArrayList(funcMap.size()));
        Iterator iter = funcMap.values().iterator();
        while(iter.hasNext()) {
            AuditFunction af = (AuditFunction)iter.next();
            String funcName = af.getFunction();
            l.add(funcName);
        }
        // Sorts in natural String order, so the caller gets a stable alphabetical list whatever
        // the map's iteration order.
        Collections.sort(l);
        return l;
    }
}
