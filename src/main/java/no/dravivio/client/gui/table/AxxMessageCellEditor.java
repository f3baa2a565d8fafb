/*
 * Cell editor that, for a String value, opens a shared TextEditor window holding the text instead
 * of editing inside the cell. It returns no editor component and null as the edited value.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;

import javax.swing.JTable;

import no.dravivio.client.appl.tedit.TextEditor;
import no.dravivio.client.gui.DesktopWindow;

public class AxxMessageCellEditor
  extends AxxTableRendererEditor
{
   private TextEditor app = null;

   public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
   {
      if (value instanceof String)
      {
         // The window is created once per editor on first use. It is set to hide on close so the
         // same window is reused for later cells.
         if (app == null)
         {
            app = new TextEditor();
            app.setId("MessageCellEditor");
            app.run(DesktopWindow.getDesktopWindow(table));
            app.setDefaultCloseOperation(DesktopWindow.HIDE_ON_CLOSE);
         }
         app.setText((String) value);
         app.setVisible(true);
      }
      return null;
   }
   public Object getCellEditorValue()
   {
      return null;
   }
}
