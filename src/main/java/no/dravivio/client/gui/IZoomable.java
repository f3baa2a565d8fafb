package no.dravivio.client.gui;

/**
 * A view that can be zoomed.
 */
public interface IZoomable {

    /** The predefined zoom factors; level 3 is the actual size. */
    public static final double[] ZOOM_LEVELS = {0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 4.0};

    /** The labels of ZOOM_LEVELS, in the form of the zoom labels. */
    public static final String[] ZOOM_LABELS = {"25 %", "50 %", "75 %", "100 %", "150 %", "200 %", "400 %"};

    /**
     * Steps to a larger zoom and returns the new factor.
     */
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

    /**
     * The current zoom, in the form of ZOOM_LABELS.
     */
    public String getZoomLabel();
}
