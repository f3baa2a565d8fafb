/*
 * Joins the query MBean and entity domain manager contracts, restating the creation constants.
 */
package no.dravivio.im.common.fabric;

public interface IEntityDomainManagerMBean extends IQueryMBean, IEntityDomainManager {

    String ATTR_TYPE = "Type";
    int CREATE_TYPE_LINK = 0;
    int CREATE_TYPE_TRUNK = 1;
}
