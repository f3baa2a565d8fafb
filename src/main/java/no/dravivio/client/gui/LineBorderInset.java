package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

/**
 * A one pixel line border (none when no color is given) with extra space inside it.
 */
public class LineBorderInset extends CompoundBorder {

    public LineBorderInset(Insets insets) {
        this(null, insets);
    }

    public LineBorderInset(Color color, Insets insets) {
        // With no color, the outer border is null, leaving only the empty inner border of the
        // given insets.
        super(color != null ? BorderFactory.createLineBorder(color) : null,
              BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }
}
