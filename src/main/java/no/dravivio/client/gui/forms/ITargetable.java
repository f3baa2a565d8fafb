/*
 * Receiver interface for events sent from form nodes.
 */
package no.dravivio.client.gui.forms;

public interface ITargetable
{
    /**
     * Called by FormUtil.invokeTargets with the source node and its value.
     */
    public void handleEvent(AxxFormNode node, Object value);
}
