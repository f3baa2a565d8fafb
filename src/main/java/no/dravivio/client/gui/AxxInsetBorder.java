/*
 * Empty margins in pixels, given in the order top, left, bottom, right.
 */
package no.dravivio.client.gui;

import javax.swing.border.EmptyBorder;

/**
 * Empty space around a component.
 */
public class AxxInsetBorder extends EmptyBorder {

    public AxxInsetBorder(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }
}
