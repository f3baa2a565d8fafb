package no.dravivio.client.gui.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Renders known values with the icon and text added for them; other values are shown as they are,
 * without icon.
 */
public class IconRenderer extends AxxTableRenderer {

    private Map<String, Icon> icons = new HashMap<String, Icon>();
    private Map<String, String> texts = new HashMap<String, String>();

    /**
     * Shows the value with the icon (may be null) and the text.
     */
    public void add(String value, Icon icon, String text) {
        icons.put(value, icon);
        texts.put(value, text);
    }

    protected void setValue(Object value) {
        // A null value looks up the null key, so add(null, ...) gives null values an icon and
        // text.
        String key = value != null ? value.toString() : null;
        // Tested on the texts, since the icon of a known value may be null.
        if (texts.containsKey(key)) {
            setIcon(icons.get(key));
            setText(texts.get(key));
            setValid(true);
        } else {
            setIcon(null);
            super.setValue(value);
        }
    }
}
