package no.dravivio.common.thread;

import java.util.LinkedList;

import no.dravivio.common.Logger;

/**
 * A fixed number of AxxThreads running queued tasks in the order they came.
 */
public class ThreadPool implements AxxThreadPool {

    private static final Logger log = Logger.getLogger(ThreadPool.class);

    private LinkedList<Runnable> queue = new LinkedList<Runnable>();

    /**
     * @param name name of the threads
     * @param size number of threads
     * @param daemon whether the threads are daemon threads
     */
    public ThreadPool(String name, int size, boolean daemon) {
        // With a size of 0, queued tasks never run.
        for (int i = 0; i < size; i++) {
            AxxThread t = new AxxThread(name + "-" + i) {
                public void safeRun() {
                    while (true) {
                        Runnable task;
                        synchronized (queue) {
                            // The loop guards against waking to an empty queue when another thread
                            // took the task first.
                            while (queue.isEmpty()) {
                                try {
                                    queue.wait();
                                } catch (InterruptedException e) {
                                    // An interrupt ends this thread, and the pool has one thread
                                    // fewer from then on.
                                    return;
                                }
                            }
                            task = queue.removeFirst();
                        }
                        // The task runs outside the lock, so other threads can take and queue
                        // tasks meanwhile.
                        try {
                            task.run();
                        } catch (RuntimeException e) {
                            // Only RuntimeException is caught. An Error ends this thread through
                            // AxxThread.run, which logs it.
                            log.error("Task failed in " + getName(), e);
                        }
                    }
                }
            };
            t.setDaemon(daemon);
            t.start();
        }
    }

    public void invokeLater(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            // One new task wakes one waiting thread.
            queue.notify();
        }
    }
}
