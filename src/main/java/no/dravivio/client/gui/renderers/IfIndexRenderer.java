package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.im.common.IfIndex;

/**
 * IfIndex renderer. Both a table and a form renderer.
 */
public class IfIndexRenderer extends AxxTableStringCell implements IFormRenderer {
    /**
     * Icons load once per class and are shared by all instances.
     */
    private static Icon lan = ResourceService.getInstance().getImage("hw/Port.gif");
    private static Icon unk = ResourceService.getInstance().getImage("hw/Port_unknown.gif");
    private static Icon wan = ResourceService.getInstance().getImage("hw/WANPort.gif");
    private static Icon lnk = ResourceService.getInstance().getImage("hw/Link.gif");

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
        // The icon is set before the superclass call, which is expected to fill in the text.
        label.setIcon(getIcon(value));
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Gets the icon to paint.
     */
    private Icon getIcon(Object value) {
        if (value instanceof IfIndex) {
            int type = ((IfIndex) value).getType();
            // Type codes: 4 is a link, 2 a WAN port, 0 unknown, and any other value a LAN port.
            if (type == IfIndex.LINK_AGG) {
                // Link
                return lnk;
            } else if (type == IfIndex.WAN) {
                // WAN port
                return wan;
            } else if (type == IfIndex.UNKNOWN) {
                // Unknown type
                return unk;
            }
            // LAN port
            return lan;
        }
        // Values that are not an IfIndex get no icon.
        return null;
    }

    /**
     * Returns a Component Renderer to be used for forms.
     *
     * @param cell      the component that requests the renderer.
     * @param model     the model of the node described in this renderer.
     * @param node      the node to render.
     * @param parameter valid 'data' parameters to set in the renderer.
     */
    public JComponent getFormComponent(Component cell, AxxFormModel model, AxxFormNode node, Object parameter) {
        label.setIcon(getIcon(parameter));
        // Forms fill the text directly, with null shown as empty.
        label.setText(parameter != null ? parameter.toString() : "");
        return label;
    }
}
