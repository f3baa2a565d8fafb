package no.dravivio.client.gui.map;

import java.awt.Color;

/**
 * A map element filled with a gradient between two colors; the preset is one of the
 * GraphUtil gradient directions.
 */
public interface IGradientFill {

    /**
     * preset is one of the GraphUtil GRADIENT constants; when cyclic, the colors repeat beyond the
     * gradient's end points.
     */
    public void setGradientPaint(int preset, Color c1, Color c2, boolean cyclic);

    public Color getColor1();

    public Color getColor2();

    public int getGradientPreset();

    public boolean getCyclic();
}
