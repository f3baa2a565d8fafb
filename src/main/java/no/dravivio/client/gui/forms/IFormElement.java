package no.dravivio.client.gui.forms;

/**
 * Renderer that also supplies layout constraints for a node.
 */
public interface IFormElement extends IFormRenderer
{
    Object getConstraints(AxxFormNode node);
}
