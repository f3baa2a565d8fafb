/*
 * Declares the single deploy operation, taking an id string.
 */
package no.dravivio.mgt.deploy;

public interface MBeanDeployer {

  void deploy(String eqId);

}
