/*
 * Renders a Status cell either as a progress bar or as an icon with a label. State 2 shows the OK
 * icon and state 3 shows the Error icon; any other state shows the embedded ProgressRenderer
 * instead. That renderer is configured first, and then the row colors are applied to this panel.
 * The label's text color is then copied from the bar.
 */
package no.dravivio.client.gui.renderers;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.Status;

/**
 * Status renderer
 */
public class StatusRenderer extends JPanel implements TableCellRenderer {
    /**
     * Icons are loaded once, when the class loads, and are shared by every instance.
     */
    private static final ImageIcon ERROR = ResourceService.getInstance().getImage("overlay/redcross.gif");
    private static final ImageIcon OK = ResourceService.getInstance().getImage("overlay/ok.gif");

    private JLabel icon = new JLabel();
    private ProgressRenderer progress = new ProgressRenderer();

    public StatusRenderer() {
        super(new BorderLayout());
        // Horizontal padding of 6 on each side matches the progress bar's own border.
        icon.setBorder(new EmptyBorder(0, 6, 0, 6));
        add(icon, BorderLayout.WEST);
        add(progress, BorderLayout.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cell value must be a non-null Status; the cast and the calls below fail otherwise.
        Status status = (Status) value;
        int state = status.getStatus();
        int val = status.getProgress();

        // Runs the progress renderer first so its colors and value are set before this panel
        // copies and overrides them.
        progress.getTableCellRendererComponent(table, new Integer(val), isSelected, hasFocus, row, column);

        // Rerender colors after renderer has configured them
        ((AxxTable) table).setRendererColors(this, row, isSelected);
        // Makes the label text follow the bar's foreground, which is the selection background when
        // the row is not selected.
        icon.setForeground(progress.getForeground());

        // Overrides the text setting the progress renderer just chose: text is painted only in
        // state 1, whatever the percentage is.
        progress.setStringPainted(state == 1);

        // Example: state 2 hides the bar and shows "OK" with its icon; state 1 with progress 30
        // shows the bar and its text.
        if (state == 2) {
            icon.setIcon(OK);
            icon.setText("OK");
            icon.setVisible(true);
            progress.setVisible(false);
        } else if (state == 3) {
            icon.setIcon(ERROR);
            icon.setText("Error");
            icon.setVisible(true);
            progress.setVisible(false);
        } else {
            icon.setVisible(false);
            progress.setVisible(true);
        }

        return this;
    }
}
