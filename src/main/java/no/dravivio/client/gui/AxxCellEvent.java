package no.dravivio.client.gui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import no.dravivio.client.gui.table.AxxTable;

/**
 * The mouse entering, moving in or leaving a cell of a table, with the cell's value.
 */
public class AxxCellEvent extends EventObject {

    private Object value;
    private int row;
    private int column;
    private MouseEvent event;

    public AxxCellEvent(AxxTable table, Object value, int row, int column, MouseEvent event) {
        // The source is the table the cell belongs to.
        super(table);
        this.value = value;
        this.row = row;
        this.column = column;
        // Kept so listeners can read the position, buttons and modifiers of the mouse event.
        this.event = event;
    }

    public Object getValue() {
        return value;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /**
     * The mouse event behind this event.
     */
    public MouseEvent getEvent() {
        return event;
    }
}
