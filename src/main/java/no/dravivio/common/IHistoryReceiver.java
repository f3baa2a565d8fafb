package no.dravivio.common;

/**
 * Receives the moves in a History its events belong to.
 */
public interface IHistoryReceiver {

    /**
     * Both back and forward are called after the event has already become current.
     */
    public void back(HistoryEvent event);

    public void forward(HistoryEvent event);

    /**
     * Called before the current event of the history changes to the given one.
     * @return false to stop the change
     */
    public boolean currentWillChange(HistoryEvent event);
}
