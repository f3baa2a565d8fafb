package no.dravivio.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Back and forward history of HistoryEvents. Moving tells the receiver of the event
 * moved to, and the action listeners after every change.
 */
public class History {

    private ArrayList<HistoryEvent> events = new ArrayList<HistoryEvent>();
    /**
     * Index into events: -1 when empty, otherwise 0 <= current < events.size().
     */
    private int current = -1;
    private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

    /** Adds the event after the current one, dropping the events forward of it. */
    public void add(HistoryEvent event) {
        // Drops everything after current, so adding after going back discards the forward events.
        // E.g. with 3 events and current 0, two are removed.
        while (events.size() > current + 1) {
            events.remove(events.size() - 1);
        }
        events.add(event);
        current++;
        fire();
    }

    public HistoryEvent getCurrent() {
        return current < 0 ? null : events.get(current);
    }

    public boolean canGoBack() {
        return current > 0;
    }

    public boolean canGoForward() {
        return current < events.size() - 1;
    }

    public void back() {
        // move may be vetoed by the receiver; then nothing changes and no listener is told.
        if (canGoBack() && move(current - 1)) {
            // The receiver of the event moved to is told, not the receiver of the one left.
            getCurrent().getReceiver().back(getCurrent());
            fire();
        }
    }

    public void forward() {
        if (canGoForward() && move(current + 1)) {
            getCurrent().getReceiver().forward(getCurrent());
            fire();
        }
    }

    /**
     * Asks the target event's receiver first; current changes only if it agrees.
     */
    private boolean move(int to) {
        HistoryEvent e = events.get(to);
        if (!e.getReceiver().currentWillChange(e)) {
            return false;
        }
        current = to;
        return true;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    private void fire() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "history");
        // Iterates a copy, so a listener may add listeners while being notified.
        for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
            l.actionPerformed(e);
        }
    }
}
