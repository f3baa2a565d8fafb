/*
 * Paints a table header through a RotatedColumnRenderer and extends the header's border into the
 * blank area right of the last column. installUI creates the renderer for the header's table and
 * installs it both as default renderer and as mouse listener. The base installUI wires in the
 * listener from createMouseInputListener, whose handler replaces only the resize cursor logic.
 */
package no.dravivio.client.gui.table;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A UI delegate for the table-header that renders it rotated.
 *
 */
public class AxxTableHeaderUI extends BasicTableHeaderUI {

    private RotatedColumnRenderer renderer;

    public void paint(Graphics g,JComponent c){

        super.paint(g,c);

        TableColumnModel cm = header.getColumnModel();
        int num = cm.getColumnCount();
        // x ends as the sum of all column widths, the right edge of the last column; the lines
        // drawn from there to past the component's width frame the empty area.
        int x = 0;
        int w = c.getWidth()+5;
        int h = c.getHeight()-1;

        for(int i=0;i<num;i++){
			TableColumn col = cm.getColumn(i);
			x += col.getWidth();
        }

        g.setColor(SystemColor.controlLtHighlight);
        g.drawLine(x,0,w,0);
        g.drawLine(x,0,x,h-2);
        g.setColor(SystemColor.controlDkShadow);
        g.drawLine(x,h,w,h);
        g.setColor(SystemColor.controlShadow);
        g.drawLine(x,h-1,w,h-1);

    }

    /**
     * Installs the header and listeners.
     */
    public void installUI(JComponent c){

        super.installUI(c);
        // Must run after super.installUI, which sets header.
        renderer = new RotatedColumnRenderer(header.getTable());

        JTableHeader th = (JTableHeader)c;
        th.addMouseListener(renderer);
        th.addMouseMotionListener(renderer);
        th.setDefaultRenderer(renderer);

    }

    /**
     * Uninstalls the header and listeners.
     */
    public void uninstallUI(JComponent c){
		super.uninstallUI(c);
    }

    public RotatedColumnRenderer getColumnRenderer(){
        return renderer;
    }

    protected MouseInputListener createMouseInputListener(){
        return new MouseMotionHandlerHack();
    }

    private class MouseMotionHandlerHack extends MouseInputHandler{

        private TableColumn getResizingColumn(Point p,int col){

            if(col==-1)
                return null;

            Rectangle r = header.getHeaderRect(col);
            // A point inside the rectangle narrowed by 3 pixels on each side is not on an edge.
            // Otherwise, in left-to-right order, a point in the left half resizes the previous
            // column. Example: x 100, width 80 narrows to x 103, width 74, midpoint 140, so a
            // point at x 101 resizes column col-1.
            r.grow(-3,0);

            if(r.contains(p))
                return null;

            int midPoint = r.x+r.width/2;
            int columnIndex;

            if(header.getComponentOrientation().isLeftToRight()){
                columnIndex = (p.x<midPoint)?col-1:col;
            }else{
                columnIndex = (p.x<midPoint)?col:col-1;
            }

            // -1 means the left edge of the first column, which has no column to resize.
            if(columnIndex == -1)
                    return null;

            return header.getColumnModel().getColumn(columnIndex);

        }

        private boolean canResize(Point p){

            TableColumn column = getResizingColumn(p,header.columnAtPoint(p));

            return column!=null && header.getResizingAllowed() && column.getResizable();

        }

        public void mouseMoved(MouseEvent e){

            Cursor current = header.getCursor();
            Cursor newCursor = current;

            if(canResize(e.getPoint())){
                newCursor = RESIZE_CURSOR;
            }else if(current!=Cursor.getDefaultCursor()){
				// A null cursor makes the header inherit its parent's cursor.
				newCursor = null;
            }

            if(current!=newCursor)
                header.setCursor(newCursor);

        }
    }

    private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
}
