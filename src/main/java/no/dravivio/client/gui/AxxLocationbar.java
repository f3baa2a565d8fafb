package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.renderers.AddressRenderer;

/**
 * Toolbar with a combo box of the visited addresses, filling the toolbar width.
 */
public class AxxLocationbar extends Toolbar {

    private HistoryComboBoxModel model = new HistoryComboBoxModel();
    private JComboBox combo = new JComboBox(model);
    /**
     * True while addItem changes the model, so the combo's events are held back.
     */
    private boolean adjusting;

    /**
     * @param showLabel whether the name is shown as a label in front of the combo box.
     */
    public AxxLocationbar(String id, String name, boolean showLabel) {
        super(id, name, false);
        if (showLabel) {
            // The name given to the toolbar is shown as the label.
            add(new JLabel(getName()));
        }
        combo.setRenderer(new AddressRenderer());
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(combo, BorderLayout.CENTER);
        add(panel);
        // Lets the bar and its combo box take the whole toolbar width.
        setFillWidth(true);
    }

    public JComboBox getComboBox() {
        return combo;
    }

    /**
     * Puts the address on top of the list and selects it, without telling the listeners.
     */
    public void addItem(Address address) {
        adjusting = true;
        try {
            // The selection change makes the combo fire an action, which the flag suppresses.
            // finally clears the flag even if adding fails.
            model.addElement(address);
        } finally {
            adjusting = false;
        }
    }

    public Object getSelectedItem() {
        return combo.getSelectedItem();
    }

    /**
     * The listener is told when the user picks an address.
     */
    public void addActionListener(final ActionListener l) {
        // The wrapper is what the combo box holds. It drops the events caused by addItem.
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!adjusting) {
                    l.actionPerformed(e);
                }
            }
        });
    }
}
