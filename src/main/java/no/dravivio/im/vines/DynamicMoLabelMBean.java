/*
 * Management interface for the label MBean, adding no members to the common contract.
 */
package no.dravivio.im.vines;

public interface DynamicMoLabelMBean extends no.dravivio.im.common.DynamicMoLabelMBean
{
}
