/*
 * Marker interface adding nothing to GeneralNEMBean; it declares no members.
 */
package no.dravivio.im;

public interface NEMBean extends GeneralNEMBean
{}
