/*
 * Tabbed pane look that draws its tab edges in two fixed colours instead of the look-and-feel
 * defaults.
 */
package no.dravivio.client.gui.forms;

import java.awt.Color;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class TabbedPaneUI extends BasicTabbedPaneUI
{
    private Color foregroundColor;
    private Color backgroundColor;

    /**
     * Both colours are stored here and applied later, when installDefaults runs.
     */
    public TabbedPaneUI(Color foreground, Color background)
    {
        super();
        foregroundColor = foreground;
        backgroundColor = background;
    }

    /**
     * Runs after the superclass has loaded edge colours from the look and feel, so these
     * assignments replace them. Three edges use the foreground colour, and only shadow uses the
     * background.
     */
    protected void installDefaults()
    {
        super.installDefaults();
        this.highlight      = foregroundColor;
        this.lightHighlight = foregroundColor;
        this.shadow         = backgroundColor;
        this.darkShadow     = foregroundColor;
    }
}
