/*
 * Pairs a background Color and a foreground Color into one serializable value. The constructor
 * sets both, and afterwards they are only read; nothing checks either of them for null.
 */
package no.dravivio.mgt.funcfac;

import java.awt.Color;
import java.io.Serializable;

/**
 * A background and a foreground colour given together by a colour function.
 */
public class CompositeColor implements Serializable {

    private static final long serialVersionUID = 6470189373950562131L;

    private Color backgroundColor;
    private Color foregroundColor;

    public CompositeColor(Color backgroundColor, Color foregroundColor) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }
}
