package no.dravivio.client.gui.forms;

import java.awt.Component;

/**
 * Interface for elements which have multiple/hierarchical rendering components.
 *
 */
public interface IFormElementVisibilityChange
{
    /**
     * Sets visibility for one of the element's several components.
     */
    public void setVisible(Component comp, boolean visible);
}
