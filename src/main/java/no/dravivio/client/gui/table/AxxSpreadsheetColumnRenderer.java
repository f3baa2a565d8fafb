/*
 * Spreadsheet-style column header renderer. A header is drawn with a bevel border and normal text
 * when its column is among the table's selected columns, and with a flat border and dim text
 * otherwise. One label is reconfigured for every header cell.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import no.dravivio.client.gui.border.AxxBevelBorder;
import no.dravivio.client.gui.border.AxxFlatBorder;

class AxxSpreadsheetColumnRenderer
   extends JLabel
   implements TableCellRenderer
{
   private static final Insets insets = new Insets(1, 4, 1, 1);
   private static final Border normal = new AxxFlatBorder(insets);
   private static final Border selected = new AxxBevelBorder(0, insets);
   public AxxSpreadsheetColumnRenderer()
   {
      setHorizontalAlignment(SwingConstants.CENTER);
   }
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
   {
      // This is a linear search of the selected view columns, and it stops at the first match.
      // column is a view index, the same kind that getSelectedColumns returns.
      int [] cols = table.getSelectedColumns();
      boolean found = false;
      for (int i = 0; !found && i < cols.length; i++)
      {
         if (cols[i] == column) found = true;
      }
      if (found)
      {
         setForeground(SystemColor.controlText);
         setBorder(selected);
      }
      else
      {
         setForeground(SystemColor.controlDkShadow);
         setBorder(normal);
      }
      // A null header value shows as an empty text.
      setText((value != null) ? value.toString() : "");
      return this;
   }
}
