package no.dravivio.client.appl.mapviewer;

/**
 * The scroll position and zoom a map was left with.
 */
public class Prefs {

    /**
     * Public and unchecked; any values are kept as given.
     */
    public int x;
    public int y;
    public double zoom;

    public Prefs(int x, int y, double zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }
}
