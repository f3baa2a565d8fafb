/*
 * Read-only notice of an added or removed layer, holding the layer manager, the layer's name and
 * its index at the time of the change.
 */
package no.dravivio.client.gui.map.layer;

public class MapLayerEvent {

    private String name;

    private int index;

    private MapLayers layers;

    public MapLayerEvent(MapLayers layers, String name, int index) {
        this.layers = layers;
        this.name = name;
        this.index = index;
    }

    public MapLayers getLayers() {
        return layers;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
