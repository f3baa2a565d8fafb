// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

/**
 * Which of the 31 layers are shown, and their names; index 31 is a spare layer for moving
 * components between layers.
 */
public class LxLayers {

    private static final int LAYER_COUNT = 31;

    private boolean[] shown = new boolean[LAYER_COUNT + 1];
    private String[] names = new String[LAYER_COUNT + 1];
    private boolean initial;

    /** All layers hidden. */
    public LxLayers() {
        this(false);
    }

    /** @param allShown whether the layers start shown */
    public LxLayers(boolean allShown) {
        initial = allShown;
        reset();
    }

    /** Back to the first state, names cleared. */
    public void reset() {
        java.util.Arrays.fill(shown, initial);
        java.util.Arrays.fill(names, null);
    }

    public boolean getLayer(int i) {
        return shown[i];
    }

    public void setLayer(int i, boolean on) {
        shown[i] = on;
    }

    public int getLayerCount() {
        return LAYER_COUNT;
    }

    public String getLayerName(int i) {
        return names[i];
    }

    public void setLayerName(int i, String name) {
        names[i] = name;
    }
}
