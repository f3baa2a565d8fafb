package no.dravivio.client.gui;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Empty implementation of PopupMenuListener, to override only the methods needed.
 */
public abstract class PopupMenuAdapter implements PopupMenuListener {

    /**
     * Each method does nothing until a subclass overrides it.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
