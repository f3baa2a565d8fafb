/*
 * Callbacks through which a layer manager reports added, removed or otherwise changed layers.
 */
package no.dravivio.client.gui.map.layer;

public interface MapLayerListener {

    public void layerAdded(MapLayerEvent e);

    public void layerRemoved(MapLayerEvent e);

    public void layersChanged();
}
