package no.dravivio.client.gui;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;

/**
 * The callback object of the client's user: messages for the user are kept in a queue until
 * cleared, and passed on to the listeners (the log viewer). A listener added later gets the
 * queued messages first.
 */
public class MessageService implements CallbackObject {

    private static Logger log = Logger.getLogger("client.gui.MessageService");
    private static MessageService instance;

    /**
     * Every message is kept until emptyQueue, so a listener added later sees the earlier ones.
     */
    private List<Msg> queue = new ArrayList<Msg>();
    private List<CallbackObject> listeners = new ArrayList<CallbackObject>();

    public static synchronized MessageService getInstance() {
        if (instance == null)
            instance = new MessageService();
        return instance;
    }

    public void msg(Msg msg) {
        if (log.isDebugEnabled())
            log.debug("Message: " + msg.getMsg());
        List<CallbackObject> copy;
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners while being called.
        synchronized (this) {
            queue.add(msg);
            copy = new ArrayList<CallbackObject>(listeners);
        }
        for (int i = 0; i < copy.size(); i++)
            copy.get(i).msg(msg);
    }

    /**
     * Callback objects are not queued; only the listeners present now get them.
     */
    public void callback(Object object) {
        List<CallbackObject> copy;
        synchronized (this) {
            copy = new ArrayList<CallbackObject>(listeners);
        }
        for (int i = 0; i < copy.size(); i++)
            copy.get(i).callback(object);
    }

    /**
     * Adds a listener and hands it the queued messages.
     */
    public void addListener(CallbackObject listener) {
        List<Msg> queued;
        synchronized (this) {
            // A listener already added is not given the queue a second time.
            if (listeners.contains(listener))
                return;
            listeners.add(listener);
            queued = new ArrayList<Msg>(queue);
        }
        // During this replay, a message from another thread may reach the listener before older
        // queued ones.
        for (int i = 0; i < queued.size(); i++)
            listener.msg(queued.get(i));
    }

    public synchronized void removeListener(CallbackObject listener) {
        listeners.remove(listener);
    }

    public synchronized void emptyQueue() {
        queue.clear();
    }
}
