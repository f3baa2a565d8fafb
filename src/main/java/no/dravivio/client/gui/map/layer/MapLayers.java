package no.dravivio.client.gui.map.layer;

import com.loox.jloox.LxComponent;
import com.loox.jloox.LxLayers;

import java.util.ArrayList;

import no.dravivio.client.gui.map.AxxMap;
import no.dravivio.common.lang.TranslationManager;

/**
 * MapLayers manages a map's layers, including adding and removing
 * layers and moving contents from one layer to another. If layers are
 * manipulated directly via LxView.setLayers() the functionality of
 * this class may not be consistent with its view.
 *
 */
public class MapLayers {

    /**
     * Scratch layer used by swap to park one layer's components. It must be an index no real layer
     * uses.
     */
    private static final int TMP_LAYER = 200;

    private AxxMap map;

    private LxLayers layers;

    private ArrayList listeners = new ArrayList();

    private int defaultLayerIndex = 0;

    /**
     * Creates a layer manager for a specific map.
     * @param map the map
     */
    public MapLayers(AxxMap map) {
        this.map = map;
        // reset installs default layers on the map, so map must be assigned first.
        reset();
    }

    /**
     * Add a new layer with the specified name.
     * @param name the layer name
     * @return the number of layers
     */
    public int add(String name) {
        // The new layer takes the index equal to the current count. For example, with 3 layers it
        // becomes index 3 and 4 is returned.
        int num = getLayerCount();
        map.startUndoEdit("New Layer");
        setVisible(num,true);
        setLayerName(num,name);
        map.getView().setLayers(layers); // Trigger LxView update
        fireLayerAdded(num);
        map.finishUndoEdit();
        return num+1;
    }

    /**
     * Remove a layer from the view. All components on the layer will
     * be deleted.
     * @param index the layer
     * @return the number of layers
     */
    public int remove(int index) {
        map.startUndoEdit("Delete Layer");
        LxComponent[] comps = map.getComponents();
        // A mask with only the removed layer set, so isOnLayer picks out that layer's components.
        LxLayers onLayer = new LxLayers();
        onLayer.reset();
        onLayer.setLayer(index, true);
        for (int i = 0; i < comps.length; i++) {
            if (comps[i].isOnLayer(onLayer))
                map.remove(comps[i]);
        }
        int num = getLayerCount();
        comps = map.getComponents();
        // Each higher layer shifts down by one, taking its visibility, name and components. For
        // example, removing layer 1 of 4 moves 2 to 1 and 3 to 2.
        for (int i = index+1; i < num; i++) {
            setVisible(i-1,isVisible(i));
            setLayerName(i-1,getLayerName(i));
            move(i, i-1);
        }
        num--;
        // The former last slot is hidden and its name cleared.
        setVisible(num, false);
        setLayerName(num, null);
        map.getView().setLayers(layers); // Trigger LxView update
        map.finishUndoEdit();
        fireLayerRemoved(index);
        return getLayerCount();
    }

    /*
     * Flatten all layers, i.e. move all components to layer 0.
     */
    public void flatten() {
        int[] rows = new int[getLayerCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = i;
        merge(rows);
    }

    /*
     * Flatten selected layers, i.e. move all components into the layer
     * with the lowest index.
     */
    public void merge(int[] rows) {
        // rows[0] is the target layer. rows should be ascending, so that removing from the highest
        // index down keeps the remaining indices valid.
        if (rows.length > 1) {
            for (int i = 1; i < rows.length; i++) {
                move(rows[i], rows[0]);
            }
            // Reverse order, because each remove shifts every higher index down by one.
            for (int i = rows.length-1; i > 0; i--) {
                remove(rows[i]);
            }
        }
        map.getView().setLayers(layers); // Trigger LxView update
        fireLayersChanged();
    }

    /*
     * Swap two layers, i.e. move all components and all attributes.
     * @param index1 the first layer
     * @param index2 the second layer
     */
    public void swap(int index1, int index2) {
        // Goes through TMP_LAYER like a swap through a temporary variable. Moving index2 straight
        // onto index1 would mix both layers' components.
        move(index1, TMP_LAYER);
        move(index2, index1);
        move(TMP_LAYER, index2);
        String name = getLayerName(index1);
        setLayerName(index1, getLayerName(index2));
        setLayerName(index2, name);
        boolean visible = isVisible(index1);
        setVisible(index1, isVisible(index2));
        setVisible(index2, visible);
        map.getView().setLayers(layers); // Trigger LxView update
        fireLayersChanged();
    }

    /*
     * Move a layer one level up, i.e. change its index by -1.
     * @param index the layer
     */
    public void moveUp(int index) {
        // index must be at least 1.
        swap(index, index-1);
    }

    /*
     * Move a layer one level down, i.e. change its index by +1.
     * @param index the layer
     */
    public void moveDown(int index) {
        // index+1 must be an existing layer.
        swap(index, index+1);
    }

    /*
     * Move all components (and attributes) from one layer to another.
     */
    private void move(int from, int to) {
        LxLayers l = new LxLayers(true);
        LxComponent[] comps = map.getComponents();
        l.setLayer(from, true);
        for (int i = 0; i < comps.length; i++) {
            if (comps[i].isOnLayer(l)) {
                // from is cleared before to is set, so when from equals to the component ends up
                // on that layer again.
                comps[i].setLayer(from, false);
                comps[i].setLayer(to, true);
            }
        }
    }

    /*
     * Get the name of a layer.
     * @param index the layer
     * @return the name
     */
    public String getLayerName(int index) {
        return (layers.getLayerName(index));
    }

    /*
     * Set the name of a layer.
     * @param index the layer
     * @param name the new name
     */
    public void setLayerName(int index, String name) {
        layers.setLayerName(index, name);
        map.getView().setLayers(layers); // Trigger LxView update
    }

    /*
     * Determine if a layer is visible
     * @param index the layer
     * @return true if visible, false otherwise
     */
    public boolean isVisible(int index) {
        return (layers.getLayer(index));
    }

    /*
     * Toggle visibility of a layer.
     * @param index the layer
     * @param visible true means the layer is visible, false otherwise
     */
    public void setVisible(int index, boolean visible) {
        layers.setLayer(index, visible);
        map.getView().setLayers(layers); // Trigger LxView update
    }

    /**
     * Listeners are called in registration order. The event carries the name found at index when
     * it is fired.
     */
    protected void fireLayerAdded(int index) {
        int num = listeners.size();
        MapLayerEvent e = new MapLayerEvent(this,getLayerName(index),index);
        for (int i = 0; i < num; i++) {
            ((MapLayerListener)listeners.get(i)).layerAdded(e);
        }
    }

    protected void fireLayerRemoved(int index) {
        int num = listeners.size();
        MapLayerEvent e = new MapLayerEvent(this,getLayerName(index),index);
        for (int i = 0; i < num; i++) {
            ((MapLayerListener)listeners.get(i)).layerRemoved(e);
        }
    }

    protected void fireLayersChanged() {
        int num = listeners.size();
        for (int i = 0; i < num; i++) {
            ((MapLayerListener)listeners.get(i)).layersChanged();
        }
    }

    /*
     * Add a listener to be notified when layers change.
     * @param l the listener
     */
    public void addMapLayerListener(MapLayerListener l) {
        // Duplicates are kept, so a listener added twice is notified twice. remove drops only its
        // first occurrence.
        listeners.add(l);
    }

    /*
     * Remove a specific layer listener.
     * @param l the listener to be removed.
     */
    public void removeMapLayerListener(MapLayerListener l) {
        listeners.remove(l);
    }

    /**
     * Get the number of layers for this layer set.
     * @return the number of layers.
     */
    public int getLayerCount() {
        return layers.getLayerCount();
    }

    /**
     * Set the layer to be used by default when creating new objects.
     * @param index the layer index.
     */
    public void setDefaultLayer(int index) {
        defaultLayerIndex = index;
    }

    /**
     * Get the layer used by default when creating new objects.
     * @return the layer index
     */
    public int getDefaultLayer() {
        return defaultLayerIndex;
    }

    /*
     * Get the LxLayers instance used by this layer manager.
     * @return the LxLayers instance
     */
    public LxLayers getLxLayers() {
        return layers;
    }

    /*
     * Get the map that this layer manager belongs to.
     * @return the map
     */
    public AxxMap getMap() {
        return map;
    }

    /*
     * Set the layer manager's layers.
     * @param layers an LxLayers instance.
     */
    public void setLayers(LxLayers layers) {
        // Only replaces the instance; the view is not updated here.
        this.layers = layers;
        fireLayersChanged();
    }

    /*
     * Reset to the initial, empty state.
     */
    public void reset() {
        // Starts with a single visible layer 0, named by the translated background string. The map
        // defaults, the view and this manager all receive the same instance.
        LxLayers l = new LxLayers(true);
        l.setLayerName(0, TranslationManager.getInstance().getString("$MapViewer.BACKGROUND"));
        l.setLayer(0,true);
        map.setDefaultLayers(l);
        // Trigger LxView update
        map.getView().setLayers(l);
        // Notify listeners
        setLayers(l);
        fireLayersChanged();
    }
}
