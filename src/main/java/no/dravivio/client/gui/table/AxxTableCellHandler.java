package no.dravivio.client.gui.table;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import no.dravivio.client.gui.AxxCellEvent;

/**
 * Default class that handles table cell events. The class is installed by AxxTable if cell events
 * are wanted for the table. This default class will not pass on the mouse-dragged event. Subclasses may
 * override this behaviour. If the application must ignore mouse selection and intra cell selection is wanted,
 * the cell motion listener will typically be removed for <CODE>AxxTable</CODE>. The default implementation will
 * notify an axxcell-entered event first time an intra cell event is requested for the cell located at (row,col),
 * and axxcell-exited event when the mouse is moved to another cell inside the table and one axxcell-exited
 * event when the mouse leaves the table area.
 * <p>
 * <pre><code>
 * This class is automatically installed as required by <code>AxxTable</code>. To disable cell events for
 * <code>AxxTable</code>, this behaviour must be disabled.
 * <pre/><code>
 */
public class AxxTableCellHandler extends MouseAdapter
	implements MouseMotionListener{

    /**
     * -1 in both means no cell is currently entered.
     */
    private int lastRow,lastCol;

    /**
     * Creates a new <code>AxxTableCellHandler</code>.
     */
    public AxxTableCellHandler(){
    	// The flag is ignored by the other constructor.
    	this(false);
	}

	/**
	 * Creates a new <code>AxxTableCellHandler</code>.
	 *
	 * @param reportInside Not used
	 */
    public AxxTableCellHandler(boolean reportInside){
        super();
        lastRow=-1;
        lastCol=-1;
    }

    public void mouseEntered(MouseEvent e){
        handleEvent(e,false);
    }

    public void mouseExited(MouseEvent e){
        // Passing exited forces row to -1, so the position differs from the last one. This sends
        // cellExited for the last cell and no cellEntered.
        handleEvent(e,true);
    }

    public void mouseMoved(MouseEvent e){
    	handleEvent(e,false);
    }

    /**
     * Drag events are dropped, so dragging across cells sends no cell events.
     */
    public void mouseDragged(MouseEvent e){
    }

    private void handleEvent(MouseEvent e,boolean exited){

        Object source = e.getSource();
        if(source instanceof AxxTable){

            AxxTable table = (AxxTable)e.getSource();

            Point p = e.getPoint();
            // rowAtPoint and columnAtPoint return -1 for points outside any cell.
            int row = exited?-1:table.rowAtPoint(p);
            int col = table.columnAtPoint(p);

            handleTableMouse(table,row,col,e);

        }

    }

    /**
     * Called when mouse is moved inside table cell(s). The inside-cell,
     * cell-entered and cell-exited events are sent to the cell listeners
     * of the table. Subclasses may override this method to
     * analyze the mouse test location, and take appropriate action.
     *
     * @param table The <code>AxxTable</code> the cell <code>row</code>/<code>col</code> is located
     * @param row The AxxTable row for the mouse location
     * @param col The <code>AxxTable</code> column for the mouse location
     * @param e The original <code>MouseEvent</code>
     */
    protected void handleTableMouse(AxxTable table,int row, int col,MouseEvent e){

        // Any exception from a lookup or a listener ends this dispatch silently. If it happens
        // during cellExited, lastRow and lastCol stay unchanged.
        try{

            IAxxCellListener[] listeners = table.getCellListeners();
            // Moving within the same cell sends insideCell on every move.
            if((lastRow==row) && (lastCol==col)){

                for(int i=0;i<listeners.length;i++)
                    listeners[i].insideCell(
                        new AxxCellEvent(table,
                        table.getModel().getValueAt(
                            row,
                            table.getColumnModel().getColumn(col).getModelIndex()),
                            row,col,e));

            }else{

                // cellExited uses the old coordinates and a null value, and is sent only if a cell
                // was recorded.
                if((lastRow!=-1) || (lastCol!=-1))
                    for(int i=0;i<listeners.length;i++)
                        listeners[i].cellExited(
                            new AxxCellEvent(table,null,lastRow,lastCol,e));

                // The new position is recorded before cellEntered, even when it lies outside the
                // cells.
                lastRow = row;
                lastCol = col;

                // cellEntered needs both a row and a column. A point with only one of them is
                // recorded without entering a cell.
                if((lastRow!=-1) && (lastCol!=-1))
                    for(int i=0;i<listeners.length;i++)
                        listeners[i].cellEntered(
                            new AxxCellEvent(table,
                            table.getModel().getValueAt(
                                row,
                                table.getColumnModel().getColumn(col).getModelIndex()),
                                row,col,e));

            }

        }catch(Exception ex1){}

    }

}
