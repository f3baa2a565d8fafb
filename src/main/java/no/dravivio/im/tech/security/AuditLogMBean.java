/*
 * Declares one Mo query that returns an AxxIterator over log entries selected by a NotExprFilter.
 */
package no.dravivio.im.tech.security;

import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public interface AuditLogMBean extends Mo
{
    public AxxIterator fetchFilteredLog(NotExprFilter filter);
}
