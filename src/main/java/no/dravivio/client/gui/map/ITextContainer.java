package no.dravivio.client.gui.map;

import java.awt.Font;

/**
 * A map element holding text.
 */
public interface ITextContainer {

    /**
     * Which alignment values are accepted is left to the implementing element.
     */
    public void setAlignment(int align);

    public void setFont(Font font);
}
