package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.common.Logger;
import no.dravivio.mgt.funcfac.CompositeColor;
import no.dravivio.mgt.funcfac.FunctionFactoryMBean;
import no.dravivio.mgt.notification.Severity;

/**
 * Cell renderer for a notification severity. Both a table and a form renderer
 */
public class NotificationSeverityRenderer extends AxxTableRenderer implements IFormRenderer {
    private Map colors = null;

    public NotificationSeverityRenderer() {
        setOpaque(true);
        setBorder(GUIConstants.NO_CELL_BORDER);
    }

    /**
     * The map is fetched once and then cached. After a failure it stays null and is fetched again
     * on the next call.
     */
    private Map getColors() {
        if (colors == null) {
            try {
                FunctionFactoryMBean ffm = (FunctionFactoryMBean) BSLookup.getFunctionFactoryMBean();
                colors = ffm.getFunctionMap("Standard Alarm Coloring");
            } catch (Throwable t) {
                Logger.getLogger().error("Unable to get severity colors", t);
            }
        }
        return colors;
    }

    /**
     * Returns a Renderer for the JTable.
     *
     * @param table      the JTable.
     * @param value      the value to assign to the cell at <code>[row,
     *                   column]</code>.
     * @param isSelected true if cell is selected.
     * @param hasFocus   true if cell has focus.
     * @param row        the row of the cell to render.
     * @param column     the column of the cell to render.
     * @return the default table cell renderer.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        ((AxxTable)table).setRendererColors(this, row, isSelected);
        setValue(value, isSelected);
        return this;
    }

    /** Sets the value to be rendered. */
    private void setValue(Object o, boolean isSelected) {
        if (o instanceof Severity) {
            // Selected rows keep the selection colours from setRendererColors; severity colours
            // apply only when the row is not selected.
            if (!isSelected) {
                // If the lookup failed, getColors returns null and the colours from
                // setRendererColors stay.
                Map m = getColors();
                Object c = m == null ? null : m.get(o);
                // A plain Color sets only the background, and the text uses the system text
                // colour; a CompositeColor sets both.
                if (c instanceof Color) {
                    setBackground((Color)c);
                    setForeground(SystemColor.textText);
                } else if (c instanceof CompositeColor) {
                    setBackground(((CompositeColor)c).getBackgroundColor());
                    setForeground(((CompositeColor)c).getForegroundColor());
                }
            }
            setText(o.toString());
        } else {
            setText("");
        }
    }

    /**
     * Returns a Component Renderer to be used for forms.
     *
     * @param cell      the component that requests the renderer.
     * @param model     the model of the node described in this renderer.
     * @param node      the node to render.
     * @param parameter valid 'data' parameters to set in the renderer
     */
    public JComponent getFormComponent(Component cell, AxxFormModel model, AxxFormNode node, Object parameter) {
        // Forms always use the severity colours, as if the row were not selected.
        setValue(parameter, false);
        return this;
    }
}
