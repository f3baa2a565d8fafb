package no.dravivio.im.common.xc;

import no.dravivio.im.common.fabric.IEntityDomainManagerMBean;

/**
 * The cross connect fabric of a network element: queries, creates and deletes cross connects and
 * their termination points by handler type.
 */
public interface XCFabricMBean extends IEntityDomainManagerMBean {
}
