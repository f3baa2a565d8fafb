package no.dravivio.client.gui;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Status bar item telling whether a filter is in force; its tooltip lists the filtered fields.
 */
public class FilterIndicator extends JLabel {

    public FilterIndicator() {
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        setFilter(null);
    }

    /**
     * Shows the filter, a map of field to value (or collection of values); empty values do not
     * count.
     */
    public void setFilter(Map filter) {
        StringBuffer tip = new StringBuffer();
        if (filter != null) {
            for (Iterator i = filter.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Object value = e.getValue();
                // An empty collection is checked apart because its text "[]" is not empty. For
                // example a filter of name "", owner null and type [a, b] shows only type.
                boolean empty = value == null || value.toString().length() == 0
                    || (value instanceof Collection && ((Collection) value).isEmpty());
                if (!empty) {
                    // Gives a tooltip like "<html>type: [a, b]<br>state: open".
                    tip.append(tip.length() == 0 ? "<html>" : "<br>");
                    tip.append(e.getKey()).append(": ").append(value);
                }
            }
        }
        boolean active = tip.length() > 0;
        setText(AxxMenuItem.translate(active ? "$FILTER_ON" : "$FILTER_OFF"));
        // With no filter in force there is no tooltip.
        setToolTipText(active ? tip.toString() : null);
    }
}
