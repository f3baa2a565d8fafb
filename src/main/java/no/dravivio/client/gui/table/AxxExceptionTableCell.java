/*
 * Renders a cell holding an exception as a red label whose text is the message and whose icon
 * reflects the AxxRuntimeException subtype. Editing such a cell shows its stack trace instead. No
 * editor component is returned; OpenStackTrace is scheduled on the event thread, prints the trace
 * to a string and shows it in a TextEditor. That editor is created through CommandManager on first
 * use and reused afterwards.
 */
package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.tedit.TextEditor;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.common.resource.ResourceService;

public class AxxExceptionTableCell extends AxxTableRendererEditor {
  private final static Color color = Color.red;
  private TextEditor app = null;

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // for table cells that represent warnings or errors in the form (enum or string lists)
    label.setOpaque(true);
    // Unselected cells get white on red; selected cells keep the base renderer's selection
    // styling.
    if (!isSelected) {
      label.setBackground(color);
      label.setForeground(Color.white);
    } else {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    // The first matching subtype picks the icon; any other AxxRuntimeException gets the note icon.
    if (value instanceof AxxRuntimeException) {
      label.setText(((AxxRuntimeException)value).getMessage());
      if (value instanceof CommunicationException) {
        label.setIcon(ResourceService.getInstance().getImage("tiny/CommunicationError.gif"));
      } else if (value instanceof ApplicationException) {
        label.setIcon(ResourceService.getInstance().getImage("tiny/Program.gif"));
      } else if (value instanceof EnvironmentException) {
        label.setIcon(ResourceService.getInstance().getImage("tiny/Environment.gif"));
      } else if (value instanceof RemoteException) {
        label.setIcon(ResourceService.getInstance().getImage("tiny/Remote3.gif"));
      } else {
        label.setIcon(ResourceService.getInstance().getImage("tiny/Note.gif"));
      }
    } else {
      // Values that are not AxxRuntimeException show their class name, and null shows empty text.
      label.setText(value == null ? "" : value.getClass().getName());
    }

    // A focus border is drawn only when the cell is focused, selected and the table shows cell
    // focus.
    if (!hasFocus) {
      label.setBorder(GUIConstants.NO_CELL_BORDER);
    } else if (isSelected) {
      if (((AxxTable)table).isShowCellFocus()) {
        label.setBorder(GUIConstants.FOCUS_CELL_BORDER);
      }
    }
    return label;
  }

  /**
   * The value must be an Exception or null; no editor component is returned, and the trace opens
   * later on the event thread.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    Exception e = (Exception)value;
    if (e != null) {
      SwingUtilities.invokeLater(new OpenStackTrace(e));
    }
    return null;
  }

  public Object getCellEditorValue() {
    return null;
  }

  private class OpenStackTrace implements Runnable {
    Exception ex;

    public OpenStackTrace(Exception ex) {
      this.ex = ex;
    }

    public void run() {
      StringWriter out = new StringWriter();
      PrintWriter stream = new PrintWriter(out, true);
      ex.printStackTrace(stream);

      // The text editor is created once by command and cached in app; later traces replace its
      // text.
      if (app == null) {
        app = (TextEditor)CommandManager.getInstance().execute("TextEditor.Run(views:single,onClose:hide,name:'Exception Stack')", null).getResultObject();
      }
      app.setText(out.getBuffer().toString());
      app.setVisible(true);
    }
  }
}
