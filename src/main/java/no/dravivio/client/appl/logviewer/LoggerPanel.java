/*
 * Panel holding a table of log levels for a LogLevelDialog. Severity is rendered and edited by
 * AxxSeverityRenderer, and column settings are read under the "LogLevels" name.
 */
package no.dravivio.client.appl.logviewer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.table.AxxSeverityRenderer;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.TableManager;

class LoggerPanel extends JPanel {

  private static final long serialVersionUID = 3075006954618147123L;
  /**
   * The table and model are package-visible.
   */
  AxxTable          table     = new AxxTable();
  AxxScrollPane     scrollPane = new AxxScrollPane();
  AxxTableModel     model     = new AxxTableModel();

  public LoggerPanel(final LogLevelDialog dlg) {
    table.setModel(model);
    table.addRenderer("Severity", new AxxSeverityRenderer());
    table.addEditor("Severity", new AxxSeverityRenderer());

    setLayout(new BorderLayout());

    scrollPane.getViewport().add(table);
    add(scrollPane, BorderLayout.CENTER);
    TableManager.getInstance().readTableSettings("LogLevels", null,  table, true);

    // With add monitoring on, the listener below marks the dialog modified on any model change
    // that happens while monitoring is on.
    model.setMonitorAdd(true);

    table.setAlternateForeground(true);

    model.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (model.isMonitoringAdd()) {
          dlg.setModified(true);
        }
      }
    });
  }
}
