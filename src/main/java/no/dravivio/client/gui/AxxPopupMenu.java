package no.dravivio.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * Popup menu that reports a choice made in it to its action listeners.
 */
public class AxxPopupMenu extends JPopupMenu {

    public AxxPopupMenu() {
        super();
    }

    /**
     * @param lightWeight whether the popup may be shown as a lightweight component.
     */
    public AxxPopupMenu(boolean lightWeight) {
        super();
        // false makes the popup use a heavyweight window even where a lightweight one would fit.
        setLightWeightPopupEnabled(lightWeight);
    }

    public void addActionListener(ActionListener l) {
        // JPopupMenu has no action listeners of its own. These live in the component's listener
        // list under ActionListener.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Tells the action listeners that a choice was made in the popup.
     */
    protected void fireActionPerformed(ActionEvent e) {
        ActionListener[] list = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < list.length; i++) {
            // Listeners are called in the order getListeners returns them. A listener that throws
            // stops the rest.
            list[i].actionPerformed(e);
        }
    }
}
