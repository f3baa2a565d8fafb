/*
 * Table cell renderer that indents each cell by a level and draws dotted tree connector lines. A
 * value's level is the index of the first entry in levels whose class the value's class is
 * assignable from. Each level has a precomputed border that adds 16 pixels of left inset per
 * level. The render call stores the value, row, column and level in fields that paintComponent
 * then uses, so painting relies on a preceding render call for the same cell. Indentation and
 * lines appear only when more than one level class is given.
 */
package no.dravivio.client.gui.renderers;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.common.Logger;

public class AxxLevelRenderer extends AxxTableRenderer
{
   private static final int INC = 10;
   
   /**
    * A 1-pixel stroke with dash pattern {1} alternates one pixel drawn and one skipped, which
    * gives the dotted lines.
    */
   private static final Stroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
                                                        BasicStroke.JOIN_MITER, 1,
                                                        new float[] { 1 }, 0.5f);

   private int level = 0;
   private AxxTableModel model;
   private Object value;
   private int row;
   private int col;
   private EmptyBorder[] borders;
   private boolean showIndentation;
   protected Class[] levels;
   
   public AxxLevelRenderer(AxxTableModel model, Class[] levels)
   {
      this.model = model;
      this.levels = levels;
      borders = new EmptyBorder[levels.length];
      for (int i = 0; i < levels.length; i++)
      {
         Insets insets = new Insets(GUIConstants.INSETS.top,
                                    GUIConstants.INSETS.left + i * 16,
                                    GUIConstants.INSETS.bottom,
                                    GUIConstants.INSETS.right);
         borders[i] = new EmptyBorder(insets);
      }
      // With a single level class every value is level 0, so indentation and line drawing are
      // turned off.
      showIndentation = (levels.length > 1);
      setOpaque(true);
   }
   
   /**
    * Configures the renderer based on the passed in components.
    * The value is set from the passed in value and the following
    * arguments are used to set the background and foreground colors.
    *
    * @param isSelected true if cell is selected
    * @param row the row of the cell to render
    */
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                  boolean hasFocus, int row, int column)
   {
      this.value = value;
      this.row = row;
      this.col = column;
      this.level = 0;
      if (showIndentation)
      {
         // A null value is treated as level 0 and gets the unindented border.
         this.level = (value == null) ? 0 : getLevel(value);
         setBorder(borders[level]);
      }
      else
      {
         setBorder(GUIConstants.NO_CELL_BORDER);
      }
      ((AxxTable) table).setRendererColors(this, row, isSelected);
      // A null value is shown as empty text.
      setText(value == null ? "" : value.toString());
      
      return this;
   }
   
   protected int getLevel(Object value)
   {
      for (int i = 0; i < levels.length; i++)
      {
         // The test is true when levels[i] is the value's own class or a subclass of it. A value
         // that matches no entry falls back to level 0.
         if (value.getClass().isAssignableFrom(levels[i]))
            return i;
      }
      return 0;
   }
   
   public void paintComponent(Graphics g)
   {
      super.paintComponent(g);
      if (showIndentation)
      {
         Graphics2D g2 = (Graphics2D) g;
         boolean last = true; // is last in group at this level
         int h = getHeight();
         int lev = 0;
         boolean more = false;
         try
         {
            // If the next row's cell has the same class, this row is not the last in its group, so
            // the vertical line runs the full height. The scan below stops at the first shallower
            // row; a later row at this same level sets more, which adds the line for this level
            // above.
            if (model.getRowCount() > row+1)
            {
               Map rowData = model.getRow(row+1);
               String colName = model.getColumnName(col);
               Object cellValue = rowData.get(colName);
               String cls = value.getClass().getName();
               if (cls.equals(cellValue.getClass().getName()))
                  last = false;
               int num = model.getRowCount();
               for (int i = row+1; i < num; i++)
               {
                  cellValue = model.getRow(i).get(colName);
                  lev = getLevel(cellValue);
                  if (lev < level)
                     break;
                  if (lev == level)
                  {
                     more = true;
                     break;
                  }                  
               }
            }
         }
         catch (Throwable t)
         {
            // Any failure, for example a null cell in a following row, is logged, and drawing
            // continues with last=true and more=false.
            Logger.getLogger().warn("Throwable caught in paintComponent", t);
         }
         if (level > 0)
         {
            g2.setStroke(stroke);
            // The x position grows by INC per level plus the left inset for each level past the
            // first. With left inset L, level 1 gives x=10 and level 2 gives x=20+L.
            int x = level * INC;
            if (level > 1)
               x += GUIConstants.INSETS.left * (level-1);
            // For the last row in a group the vertical line stops at mid height, so together with
            // the horizontal line it forms an L-shaped corner.
            g.drawLine(x, 0, x, last ? h / 2 : h);
            g.drawLine(x, h / 2, x+INC, h / 2);
            // Ancestor lines are drawn full height at the same spacing, starting at x=INC; one
            // more is drawn when a later row continues this level.
            int end = more ? level : level-1;
            x = INC;
            for (int i = 0; i < end; i++)
            {
               g.drawLine(x, 0, x, h);
               x += INC + GUIConstants.INSETS.left;
            }
         }
      }
   }
}
