package no.dravivio.client.gui.forms;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;

/**
 * Layout managers used by the form editor: the insert map lists the children allowed, and
 * setConstraints applies constraints to a component.
 */
public interface IFormLayoutManager
{
    /**
     * Returns a map that represents all of the possible children
     * a component with this layout can contain.
     */
    Map getInsertConstraints(Container comp);

    /**
     * Sets the constraints for the specified component in this layout.
     * @param comp the component to be modified
     * @param constraints the constraints to be applied
     */
    void setConstraints(Component comp, Object constraints);
}
