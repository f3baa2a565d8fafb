/*
 * Types the audit table as a table MBean, adding no members.
 */
package no.dravivio.coreim.usermgt;

import no.dravivio.mgt.AxxMBTableMBean;

public interface AuditConfigTableMBean extends AxxMBTableMBean {
	
}
