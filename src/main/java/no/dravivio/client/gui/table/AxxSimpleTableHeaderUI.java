/*
 * Header UI for AxxTable that draws each column title in a flat label with a border and paints a
 * border over the header past the last column. It shows the resize cursor only near column edges.
 * installUI also turns off column moving, sorting and hiding on the owning table, which must be an
 * AxxTable.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AxxSimpleTableHeaderUI
extends BasicTableHeaderUI
{
   private static final ColBorder BORDER = new ColBorder();
   private static final ColumnRenderer RENDERER = new ColumnRenderer();
   private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
   
   public void installUI( JComponent c )
   {
      // super.installUI sets the header field used below, so it has to run first.
      super.installUI(c);
      AxxTable table = (AxxTable) header.getTable();
      JTableHeader th = table.getTableHeader();
      th.setDefaultRenderer(RENDERER);
      table.setAllowMoveColumn(false);
      table.setAllowSorting(false);
      table.setAllowHideColumn(false);
   }
   
   public void paint( Graphics g, JComponent c )
   {
      super.paint(g, c);
      
      // The summed column widths give the x where the last column ends. ColBorder.paintBorder
      // ignores x and y, draws from the header's origin and is given a width 5 beyond the header.
      TableColumnModel cm = header.getColumnModel();
      int num = cm.getColumnCount(); 
      int x = 0;
      for (int i = 0; i < num; i++)
      {
         TableColumn col = cm.getColumn(i);
         x += col.getWidth();
      }
      BORDER.paintBorder(c, g, x, 0, c.getWidth() + 5, c.getHeight());
   }
   protected MouseInputListener createMouseInputListener()
   {
      return new MouseMotionHandlerHack();
   }
   
   /**
    * Replaces the default mouse handler so that mouseMoved decides the cursor with its own edge
    * test.
    */
   private class MouseMotionHandlerHack
   extends MouseInputHandler
   {
      /**
       * Returns the column to resize when p lies within 3 pixels of an edge of column col.
       * Example: a rect at x=100 with width 80 shrinks to x=103, width 74, so midPoint=140. In
       * left-to-right order, p.x=101 picks col-1, the column on the left. At the left edge of the
       * first column the index is -1, which gives null.
       */
      private TableColumn getResizingColumn( Point p, int col )
      {
         if (col == -1) return null;
         Rectangle r = header.getHeaderRect(col);
         r.grow(-3, 0);
         if (r.contains(p)) return null;
         int midPoint = r.x + r.width / 2;
         int columnIndex;
         if (header.getComponentOrientation().isLeftToRight())
         {
            columnIndex = p.x < midPoint ? col - 1 : col;
         }
         else
         {
            columnIndex = p.x < midPoint ? col : col - 1;
         }
         if (columnIndex == -1) return null;
         return header.getColumnModel().getColumn(columnIndex);
      }

      private boolean canResize( Point p )
      {
         // columnAtPoint gives -1 outside all columns, and getResizingColumn returns null for
         // that.
         TableColumn column = getResizingColumn(p, header.columnAtPoint(p));
         return column != null && header.getResizingAllowed() && column.getResizable();
      }
      public void mouseMoved( MouseEvent e )
      {
         Cursor current = header.getCursor();
         Cursor newCursor = current;
         if (canResize(e.getPoint()))
         {
            newCursor = RESIZE_CURSOR;
         }
         else if (current != Cursor.getDefaultCursor())
         {
            newCursor = null;
         }
         if (current != newCursor) header.setCursor(newCursor);
      }
   }
   
   private static class ColumnRenderer
   extends JLabel
   implements TableCellRenderer
   {
      public ColumnRenderer()
      {
         setBorder(BORDER);
      }
      public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
      {
        setText(value.toString());
        return this;
      }
   }
   /**
    * The insets are 0 top, 5 left, 2 bottom and 6 right. The paint draws a light line at the right
    * edge, then shadow lines along the bottom and one pixel inside the right edge.
    */
   private static class ColBorder
   extends EmptyBorder
   {
      public ColBorder()
      {
         super(0, 5, 2, 6);
      }
      
      public void paintBorder( Component c, Graphics g, int x, int y, int w, int h )
      {
         g.setColor(SystemColor.controlLtHighlight);
         // Lowered by one so the lines fall on the last pixel inside the w by h area.
         w--;
         h--;
         g.drawLine(w, 0, w, h);
         g.setColor(SystemColor.controlShadow);
         g.drawLine(0, h, --w, h);
         g.drawLine(w, 0, w, h);
      }
   }
}
