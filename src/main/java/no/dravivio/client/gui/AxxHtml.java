package no.dravivio.client.gui;

import javax.swing.JEditorPane;

/**
 * Read-only HTML text.
 */
public class AxxHtml extends JEditorPane {

    public AxxHtml() {
        // Empty HTML to begin with.
        super("text/html", "");
        setEditable(false);
    }

    /**
     * With override font the text is shown in the font of the component instead of the fonts of
     * the HTML.
     */
    public void setOverrideFont(boolean override) {
        // The pane then uses its own font and foreground for text without explicit styling.
        putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.valueOf(override));
    }
}
