package no.dravivio.bs.gvp;

import no.dravivio.mgt.MOID;

/**
 * The Graphical View Provider: reads maps from the graphical cache and prepares them for a view.
 */
public interface GVProviderMBean {

    /**
     * Returns the address of the map that shows an object by default.
     */
    public String getDefaultMapId(MOID moid);

    /**
     * Reads a map as it is stored.
     */
    public ReadResponse loadMap(String mapId);

    /**
     * Reads a map for a source object: %VARIABLE%s in its attributes are resolved for the object
     * and its data subscriptions are made.
     */
    public ReadResponse loadMap(String mapId, MOID source);
}
