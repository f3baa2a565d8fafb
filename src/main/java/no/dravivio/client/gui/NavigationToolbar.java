package no.dravivio.client.gui;

import javax.swing.Action;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.INavigational;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.common.History;
import no.dravivio.common.HistoryEvent;
import no.dravivio.common.IHistoryReceiver;

/**
 * Toolbar with the back and forward buttons of a window; it keeps the history of the addresses
 * shown and moves their sources back and forth through it.
 */
public class NavigationToolbar extends Toolbar implements INavigationOperations {

    private History history = new History();
    private Address current;

    /**
     * Called by the history on back and forward.
     */
    private IHistoryReceiver receiver = new IHistoryReceiver() {
        private void changeAddress(HistoryEvent event) {
            Address address = (Address) event.getObject();
            INavigational source = address.getSource();
            // An address without a source leaves current unchanged.
            if (source != null) {
                // Setting current here keeps a later add of the same address from being recorded
                // twice.
                source.setAddress(current = address);
            }
        }

        public void back(HistoryEvent event) {
            changeAddress(event);
        }

        public void forward(HistoryEvent event) {
            changeAddress(event);
        }

        public boolean currentWillChange(HistoryEvent event) {
            // The history may always move on.
            return true;
        }
    };

    /**
     * A non-null argument that is not an Action throws ClassCastException.
     */
    public NavigationToolbar(Object backAction, Object forwardAction) {
        super("Navigation", "$NAVIGATION", false);
        if (backAction != null) {
            add((Action) backAction);
        }
        if (forwardAction != null) {
            add((Action) forwardAction);
        }
        setShowLabels(false);
    }

    /**
     * Adds the address to the history, unless it is the current one.
     */
    public void add(Address address) {
        if (current == null || !current.equals(address)) {
            current = address;
            history.add(new HistoryEvent(receiver, address));
        }
    }

    public void back() {
        history.back();
    }

    public void forward() {
        history.forward();
    }

    /**
     * Does nothing; the toolbar has no home.
     */
    public void home() {
    }
}
