package no.dravivio.client.gui.forms;

import java.awt.Color;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tab UI painting borders in two colours.
 */
public class TabbedPaneUI extends BasicTabbedPaneUI
{
    private Color color0;
    private Color color1;

    public TabbedPaneUI(Color foreground, Color background)
    {
        super();
        color0 = foreground;
        color1 = background;
    }

    protected void installDefaults()
    {
        super.installDefaults();
        this.highlight      = color0;
        this.lightHighlight = color0;
        this.shadow         = color1;
        this.darkShadow     = color0;
    }
}
