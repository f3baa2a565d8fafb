package no.dravivio.client.gui;

/**
 * A view that can be zoomed.
 */
public interface IZoomable {

    public double zoomIn();

    public double zoomOut();

    /**
     * @param factor the new zoom factor (1.0 is normal)
     * @return the new zoom factor
     */
    public double zoom(double factor);

    /**
     * @param level index of a predefined zoom level
     * @return the new zoom factor
     */
    public double zoom(int level);

    public String getZoomLabel();
}
