/*
 * Keeps the date only in the DateTimePanel of its popup: the renderer ignores the value it is
 * handed and shows the panel's date, and each action of the panel repaints the field. setDate
 * writes to the panel and repaints.
 */
package no.dravivio.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import no.dravivio.client.gui.combo.AbstractPopupComboBox;
import no.dravivio.client.gui.renderers.DateTimeRenderer;

/**
 * Field showing a date; its popup holds a DateTimePanel to pick another. The action listeners
 * are told when a date is picked.
 */
public class AxxDateField extends AbstractPopupComboBox {

    /**
     * Field initializers run after the superclass constructor, so panel is still null while that
     * constructor runs.
     */
    private DateTimePanel panel = new DateTimePanel(false);

    public AxxDateField(Date date) {
        AxxPopupMenu popup = new AxxPopupMenu();
        popup.add(panel);
        setPopupMenu(popup);
        setAdjustWidth(true);
        setRenderer(new DateTimeRenderer() {
            // The given value is replaced by the panel's date, so the field shows the current
            // pick.
            public void setValue(Object value) {
                super.setValue(panel.getDate());
            }
        });
        panel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                repaint();
            }
        });
        setDate(date);
    }

    public Date getDate() {
        return panel.getDate();
    }

    public void setDate(Date date) {
        panel.setDate(date);
        repaint();
    }

    public void addActionListener(ActionListener l) {
        // panel can be null only during the superclass constructor; listeners added then go to the
        // combo itself, later ones to the panel.
        if (panel != null) {
            panel.addActionListener(l);
        } else {
            super.addActionListener(l);
        }
    }
}
