/*
 * Puts a filter icon and a text field in one panel and feeds the field's text to the row filter of
 * an AxxTable whose model is an AxxTableModel. After each typed key the current text becomes the
 * model's row filter expression and filterRows is called. The field's border is moved onto the
 * panel so the icon and text share one frame. The filter column, the expression, the enabled state
 * and action listeners are forwarded to the model or the field.
 */
package no.dravivio.client.gui.text;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

/**
 * Panel with a filter icon and a text field that filters the rows of an AxxTable.
 */
public class FilterTextfield extends JPanel {

    private AxxTable table;
    private JLabel icon;
    private AxxTextField filter;

    public FilterTextfield(AxxTable table) {
        super(new BorderLayout());
        this.table = table;
        filter = new AxxTextField();
        filter.setEmptyText(TranslationManager.getInstance().getString("$FILTER_CLICK_MSG"));

        Border b = filter.getBorder();
        // The border is taken off the field and put on the panel, and the panel takes the field's
        // background, so the icon and field look like one control.
        filter.setBorder(new EmptyBorder(0, 0, 0, 0));
        setBorder(b);
        setBackground(filter.getBackground());

        // The field's document is replaced by a MaskCharDocument built from the digits, '/', '.',
        // '*' and space.
        filter.setDocument(new MaskCharDocument("0123456789/.* "));
        ImageIcon img = ResourceService.getInstance().getImage("tiny/Filter2.gif");
        icon = new JLabel(img);
        icon.setPreferredSize(new Dimension(20, 17));
        icon.setDisabledIcon(ImageResource.getDisabledImage(img));
        add(icon, BorderLayout.WEST);
        add(filter, BorderLayout.CENTER);

        filter.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // keyTyped is delivered before the typed character reaches the document, so
                // reading the text now would miss the last keystroke; invokeLater reads it after
                // the edit.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Requires the table's model to be an AxxTableModel; any other model makes
                        // this cast throw ClassCastException.
                        AxxTableModel m = ((AxxTableModel) table.getModel());
                        m.setRowFilterExpression(getFilterExpression());
                        m.filterRows();
                    }
                });
            }
        });
    }

    /**
     * Set the filter column name.
     */
    public void setFilterColumn(String col) {
        ((AxxTableModel) table.getModel()).setRowFilterColumn(col);
    }

    /**
     * Set the filter expression.
     */
    public void setFilterExpression(String expr) {
        // Stores the expression in the field and, if the model is an AxxTableModel, in the model.
        // filterRows is not called here, unlike in the key handler.
        filter.setText(expr);
        TableModel model = table.getModel();
        if (model instanceof AxxTableModel) {
            ((AxxTableModel) table.getModel()).setRowFilterExpression(expr);
        }
    }

    /**
     * Get the filter expression.
     */
    public String getFilterExpression() {
        return filter.getText();
    }

    /**
     * Only the icon and the field are toggled; super.setEnabled is not called, so the panel's own
     * enabled flag stays as it was.
     */
    public void setEnabled(boolean enabled) {
        icon.setEnabled(enabled);
        filter.setEnabled(enabled);
    }

    /**
     * Returns the unmodified filter icon image.
     */
    public Icon getIcon() {
        return icon.getIcon();
    }

    public void addActionListener(ActionListener l) {
        filter.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        filter.removeActionListener(l);
    }
}
