package no.dravivio.common;

/**
 * An entry of a History: an object (such as an address) and the receiver that moves to it.
 */
public class HistoryEvent {

    private IHistoryReceiver receiver;
    private Object object;

    public HistoryEvent(IHistoryReceiver receiver, Object object) {
        this.receiver = receiver;
        this.object = object;
    }

    public IHistoryReceiver getReceiver() {
        return receiver;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Replaces the object in place; no History listener is told of it.
     */
    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * A null object prints as "null".
     */
    public String toString() {
        return String.valueOf(object);
    }
}
