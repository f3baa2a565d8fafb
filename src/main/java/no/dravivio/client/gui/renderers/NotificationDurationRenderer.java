package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.mgt.notification.Duration;

/**
 * Cell renderer for a time duration. Both a table and a form renderer
 */
public class NotificationDurationRenderer extends AxxTableRenderer implements IFormRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setValue(value);
        return this;
    }

    /**
     * Formats a Duration into a string
     */
    public static String format(Duration d) {
        long v = d.longValue();
        // Whole days in milliseconds are split off first, then hours, minutes and seconds; for
        // example 90061000 ms gives "1d 1h 1m 1s ". The text ends in a space, and leftover
        // milliseconds are dropped.
        long days = v / (1000 * 60 * 60 * 24);
        v -= days * 1000 * 60 * 60 * 24;
        long hours = v / (1000 * 60 * 60);
        v -= hours * 1000 * 60 * 60;
        long mins = v / (1000 * 60);
        v -= mins * 1000 * 60;
        long secs = v / 1000;
        return "" + days + "d " + hours + "h " + mins + "m " + secs + "s ";
    }

    /**
     * Sets the value of the node
     *
     * @param o object An object containing the values. Valid types: Duration
     */
    protected void setValue(Object o) {
        if (o instanceof Duration) {
            setText(format((Duration) o));
        } else {
            // Null and non-Duration values show as empty.
            setText("");
        }
    }

    /**
     * Returns a Component Renderer to be used for forms.
     *
     * @param cell      the component that requests the renderer.
     * @param model     the model of the node described in this renderer.
     * @param node      the node to render.
     * @param parameter the value to set in the renderer; valid types: Duration
     */
    public JComponent getFormComponent(Component cell, AxxFormModel model, AxxFormNode node, Object parameter) {
        setValue(parameter);
        return this;
    }
}
