/*
 * Delivers notifications to listeners on one background daemon thread, so callers of add only
 * enqueue and return. Producers append holders to the shared queue under this object's lock and
 * wake the thread. The loop swaps that queue with a second, empty list while holding the lock,
 * then calls each listener outside it, so add is blocked only for the swap and not during
 * delivery. dispose ends the loop and waits on a separate monitor for the thread's last signal.
 */
package no.dravivio.mgt.notification;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.thread.AxxThread;

public class NotificationSenderThread extends AxxThread {

  protected static Logger        log;
  private boolean running = false;
  /**
   * Guarded by this object's lock in add and in the loop; it is swapped with the loop's local
   * list, not copied.
   */
  protected List queue = new ArrayList();
  /**
   * Separate lock so dispose can wait for the loop to exit without holding the queue lock that the
   * loop needs.
   */
  private Object disposeMonitor = new Object();
  private boolean suppressErrors = false;

  public NotificationSenderThread(String name) {
    super(name);
    log = Logger.getLogger("mgt.notification.NotificationSenderThread_" + name);
    setPriority(4);
    setDaemon(true);
    // The thread starts as the last step, after the logger, priority and daemon flag are set.
    start();
  }

  public void safeRun() {
    running = true;
    List newQueue = new ArrayList();
    while(running){
      synchronized(this){
        // Waits only when nothing is queued; the swap below still runs when the wake came from
        // dispose with an empty queue, and then hands back an empty list.
        if(queue.isEmpty()){
          try{
            this.wait();
          } catch(InterruptedException e){
            e.printStackTrace();
          }
        }
        List tmp = queue;
        queue = newQueue;
        newQueue = tmp;
      }
      //now I have a list with all pending notif's. Dispatch them and then wait again
      Iterator iter = newQueue.iterator();
      while(iter.hasNext()){
        Holder holder = (Holder) iter.next();
        try{
          try{
            final long start = System.currentTimeMillis();
            holder.send();
            final long end = System.currentTimeMillis();
            // Over 100 ms is logged as a warning, and 11 to 100 ms only at debug level; for
            // example, 40 ms gives a debug line.
            if(end - start > 100L){
              log.warn("Listener spent much time on processing notif: " + (end - start) + " ms by: "
                  + holder.listener.getClass().getName() + " notif: " + holder.notif);
            } else if(end - start > 10L && log.isDebugEnabled()){
              log.debug("Time spent on processing notif: " + (end - start) + " ms by: "
                  + holder.listener.getClass().getName());
            }
          } catch(Exception e){
            if(holder != null)
              error("Failed sending " + holder.notif + " to " + holder.listener, e);
            else
              error("Failed sending notification when Holder was null", e);
          }
        } catch(Throwable t){
        }
      }
      // Emptying the dispatched list lets it serve as the fresh queue on the next swap.
      newQueue.clear();
    }
    synchronized(disposeMonitor){
      disposeMonitor.notifyAll();
    }
  }


  public void setErrorSuppression(boolean enabled) {
    suppressErrors = enabled;
  }


  public void add(Notification notif, NotificationListener listener, Object handback) {
    Holder holder = new Holder();
    holder.init(notif, listener, handback);
    synchronized(this){
      queue.add(holder);
      this.notifyAll();
    }
  }

  /**
   * The object cannot be reused if the dispose has been done. The thread is stopped and threads can't be restarted.
   */
  public void dispose() {
    synchronized(disposeMonitor){
      running = false;
      synchronized(this){
        this.notifyAll();
      }
      try{
        // Returns after the loop's notifyAll or after 10 seconds, whichever comes first.
        disposeMonitor.wait(10000);
      } catch(InterruptedException e){
        log.error("wait failed", e);
      }
    }
  }


  public int size() {
    return queue.size();
  }


  //------------------------------------------------------------
  //-   Holder
  //------------------------------------------------------------

  static class Holder {
    Notification       notif;
    NotificationListener listener;
    Object handback;

    void init(Notification notif, NotificationListener listener, Object handback) {
      this.notif = notif;
      this.listener = listener;
      this.handback = handback;
    }

    void deinit() {
      notif = null;
      listener = null;
      handback = null;
    }

    void send() throws Throwable {
      try{
        listener.handleNotification(notif, handback);
      } catch(Throwable e){
        Throwable t = e;
        // Unwraps the cause so the logged error shows the listener's own failure.
        if(t instanceof UndeclaredThrowableException)
          t = t.getCause();
        log.error("Failed dispatching notification to " + listener, t);
      }
    }
  }


  protected void error(String msg, Throwable t) {
    if(!suppressErrors)
      log.error(msg, t);
  }


}
