package no.dravivio.client.gui.map;

import java.awt.Paint;

/**
 * A map element whose foreground can be set for an indication and restored afterwards.
 */
public interface IMapPrimitive {

    /**
     * Shows the element in the given paint, keeping its own foreground for restoreForeground.
     */
    public void setForeground(Paint p);

    /**
     * Gives the element back the foreground it had before setForeground.
     */
    public void restoreForeground();
}
