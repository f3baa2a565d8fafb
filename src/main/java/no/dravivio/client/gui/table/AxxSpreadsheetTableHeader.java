/*
 * Table header that installs the spreadsheet column renderer and header UI. It repaints whenever
 * the column selection changes, so each header's selected look follows the table's column
 * selection.
 */
package no.dravivio.client.gui.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class AxxSpreadsheetTableHeader
extends JTableHeader
{
   public AxxSpreadsheetTableHeader()
   {
      init();
   }
   public AxxSpreadsheetTableHeader( TableColumnModel cm )
   {
      super(cm);
      init();
   }
   private void init()
   {
      setDefaultRenderer(new AxxSpreadsheetColumnRenderer());
      setUI(new AxxSpreadsheetTableHeaderUI());
   }
   /**
    * JTableHeader listens to its column model, so this runs on every column selection change.
    */
   public void columnSelectionChanged( ListSelectionEvent e )
   {
      repaint();
   }
}
