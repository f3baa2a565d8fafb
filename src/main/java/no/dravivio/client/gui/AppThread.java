/*
 * Runs queued AppOperation jobs one at a time on its own thread, outside the Swing event thread.
 * addOp appends a job, cancels the running job once the queue reaches the configured maximum, and
 * trims the queue. safeRun waits on a lock until work arrives, takes jobs from the head, gives
 * each one the application context and logger, and reports failures. endThread, also reached
 * through cleanUp, empties the queue and stops the loop.
 */
package no.dravivio.client.gui;

import java.util.Vector;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.thread.AxxThread;

/**
 * <p>A queue for jobs executing outside the main EDT.</p>
 */

public class AppThread extends AxxThread implements ICleanUp {
  private Logger log;
  private Object lock = new Object();
  private volatile boolean running = true;
  private AppOperation current;
  private int idCounter = 0;
  /**
   * Index 0 is the next job to run. A Vector is used because caller threads and the worker thread
   * both change it.
   */
  private Vector<AppOperation> queue = new Vector<AppOperation>();
  private int max = 1;
  private int cancelTimeoutValue = 10000;
  private ApplicationContext appContext;

  public AppThread(String name, int max, ApplicationContext appContext) {
    this(name,max);
    setApplicationContext(appContext);
  }

  public AppThread(String name, int max) {
    super(name);
    this.log = Logger.getLogger("client.gui.AppThread."+name);
    this.max = max;
  }

  public void setApplicationContext(ApplicationContext appContext) {
    this.appContext = appContext;
  }

  /**
   * Once the queue is longer than max, the entry at index 1 is removed and the head is kept. For
   * example, with max 2 and [B,C] queued, adding D leaves [B,D]. The notify wakes safeRun if it is
   * waiting.
   */
  public void addOp(AppOperation op) {
    queue.add(op);
    int num = queue.size();
    if (num>=max) cancelCurrent(false);
    if (num>max) {
      queue.remove(1);
    }
    synchronized(lock) {
      lock.notify();
    }
  }

  public void endThread() {
    queue.clear();
    cancelCurrent(false);
    running = false;
    synchronized(lock) {
      lock.notifyAll();
    }
  }

  /**
   * With wait set, polls every 100 ms until the job stops running or the timeout passes. A job
   * that ignores cancel simply keeps running.
   */
  public void cancelCurrent(boolean wait) {
    if (current!=null) {
      current.cancel();
      if (wait) {
        long start = System.currentTimeMillis();
        long time = 0;
        while (current!=null&&current.isRunning()&&time<cancelTimeoutValue) {
          try {
            Thread.sleep(100);
          }catch(InterruptedException ex) {
            Thread.interrupted();
          }
          time = System.currentTimeMillis()-start;
        }
        if (time>cancelTimeoutValue) {
          log.warn("CancelCurrent command timed out for operation :"+current);
        }
      }
    }
  }

  /**
   * The size check is repeated inside the lock, so a job added just before the wait is not missed.
   */
  public void safeRun() {
    while (running) {
      if (queue.size()==0) {
        try {
          synchronized(lock) {
            if (queue.size()==0&&running) lock.wait();
          }
        }catch(Exception ex) {
          log.warn("Wait on lock caught Exception",ex);
        }
      }
      if (queue.size()>0) {
        current = queue.remove(0);
      }
      if (current!=null) {
        try {
          current.setApplicationContext(appContext, log);
          // The counter is used as the job id and goes up after every job, including jobs that
          // fail.
          current.execute(idCounter);
        }catch(Exception ex) {
          // The error dialog is skipped while the desktop or the application window is closing.
          // The error is logged in either case.
          DesktopWindow dt = Desktop.getInstance();
          DesktopWindow app = appContext!=null?appContext.getDesktopWindow():null;
          boolean isClosing = false;
          if (dt!=null) {
            isClosing = dt.windowClosingCalled;
          }
          if(!isClosing&&app!=null) {
            isClosing = app.windowClosingCalled;
          }
          String error = "Operation failed! See log for details!";
          if(ex instanceof AxxException) {
            error = ((AxxException)ex).getMsg().getMsg();
          }else if(ex instanceof AxxRuntimeException) {
            error = ((AxxRuntimeException)ex).getMsg().getMsg();
          }
          if(!isClosing&&appContext!=null) appContext.showErrorDialog(error);
          log.error(error,ex);
        }
        idCounter++;
        // Cleared so that getCurrentOperation and cancelCurrent no longer see the finished job.
        current = null;
      }
    }
  }

  public void cleanUp() {
    endThread();
  }

  public AppOperation getCurrentOperation() {
    return current;
  }

  public void setMaximumOperations(int num) {
    max = num;
  }

  public void setCancelTimeout(int timeoutValue) {
    cancelTimeoutValue = timeoutValue;
  }

}
