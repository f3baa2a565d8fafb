package no.dravivio.client.gui;

import java.awt.Font;

/**
 * Bold title of a group, followed by a line.
 */
public class AxxGroupLabel extends AxxLabelSeparator {

    public AxxGroupLabel(String text) {
        super(text);
        // Component 0 is the label that AxxLabelSeparator adds first.
        Font f = getComponent(0).getFont();
        getComponent(0).setFont(f.deriveFont(Font.BOLD));
    }
}
