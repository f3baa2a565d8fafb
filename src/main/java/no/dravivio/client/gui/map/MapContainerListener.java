package no.dravivio.client.gui.map;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxContainerListener;

/**
 * Container listener that is also told when components inside groups are replaced, e.g. when a
 * group is made rotatable or a shape is transformed.
 */
public interface MapContainerListener extends LxContainerListener {

    /**
     * Told of the components added inside a group, for example as replacements.
     */
    public void groupedComponentsAdded(LxComponent[] comps);

    public void groupedComponentsRemoved(LxComponent[] comps);
}
