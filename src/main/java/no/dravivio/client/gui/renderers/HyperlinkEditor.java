/*
 * Table cell editor that shows a HyperlinkRenderer and turns a click on an underlined link into
 * navigation: the cell value becomes an Address with the configured protocol, passed to an
 * IAddressable. The editor holds no value of its own; getTableCellEditorComponent records the
 * table, value and cell for the renderer's mouse listener, which opens the link only when press
 * and release both happen without the mouse leaving the component.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.table.IAxxTableCellEditor;

/**
 * Table cell editor that opens a hyperlink when it is clicked.
 */
public class HyperlinkEditor implements IAxxTableCellEditor {

    private static final Color color = UIManager.getColor("Table.selectionForeground");
    private HyperlinkRenderer renderer;
    private boolean mouseDown = false;
    private IAddressable addressable;
    private String protocol;
    private JTable table;
    private Object value;
    private int row;
    private int col;

    public HyperlinkEditor(HyperlinkRenderer renderer) {
        this.renderer = renderer;
        // Both colours are the table selection foreground, so the link keeps one colour while the
        // editor shows it.
        renderer.setHighlightColor(color);
        renderer.setNormalColor(color);
        renderer.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                mouseDown = false;
            }
            public void mousePressed(MouseEvent e) {
                mouseDown = true;
            }
            public void mouseReleased(MouseEvent e) {
                // The underline is on only while the renderer's recorded hover cell matches the
                // cell it last rendered, so releasing away from the link text does nothing.
                if (mouseDown && HyperlinkEditor.this.renderer.isUnderlineOn()) {
                    openLink(table, HyperlinkEditor.this.value, row, col);
                }
            }
        });
    }

    public HyperlinkEditor(IAddressable addressable, String protocol, HyperlinkRenderer renderer) {
        this(renderer);
        this.addressable = addressable;
        this.protocol = protocol;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // Rendered as selected and focused, so the editing cell looks like the selected cell.
        Component comp = renderer.getTableCellRendererComponent(table, value, true, true, row, column);
        // Cleared so a press that began before this cell was installed cannot complete a click.
        mouseDown = false;
        this.table = table;
        this.value = value;
        this.row = row;
        this.col = column;
        return comp;
    }

    public void cancelCellEditing() {
    }

    public boolean stopCellEditing() {
        return true;
    }

    public Object getCellEditorValue() {
        return null;
    }

    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    public void addCellEditorListener(CellEditorListener l) {
    }

    public void removeCellEditorListener(CellEditorListener l) {
    }

    public int getClickCountToStart() {
        return 1;
    }

    protected void openLink(JTable table, Object value, int row, int column) {
        // Editing is cancelled first; with the one-argument constructor addressable stays null, so
        // only this cancellation happens.
        table.editingCanceled(null);
        if (addressable != null && value != null) {
            addressable.setAddress(new Address(protocol, value.toString()));
        }
    }
}
