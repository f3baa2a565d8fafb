package no.dravivio.client.gui;

import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * A tab of a TabPages strip: a name, an optional icon, the area it was drawn in and how far its
 * blinking has come.
 */
public class AxxSimpleTabPage {

    private String name;
    private Icon icon;
    /**
     * 0 when made. AxxTabScrollBar.blinkPage sets it to 1 when a tab starts blinking.
     */
    private int blinkCount;

    /** Area of the tab, set when the strip lays the tabs out. */
    Rectangle rect;

    public AxxSimpleTabPage(String name) {
        this(null, name);
    }

    public AxxSimpleTabPage(Icon icon, String name) {
        this.icon = icon;
        // icon may be null for a tab with a name only.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public int getBlinkCount() {
        return blinkCount;
    }

    public void setBlinkCount(int blinkCount) {
        this.blinkCount = blinkCount;
    }
}
