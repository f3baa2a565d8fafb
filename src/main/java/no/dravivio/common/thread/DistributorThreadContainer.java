/*
 * A single shared container runs one Distributor thread per task kind, keyed by the config's name.
 * addDistributorType starts that thread, while addTask and removeTask change the task list it
 * reads. A kind must be added before tasks are added or removed under its name, or the map lookup
 * gives null and the call throws NullPointerException. On each pass the thread hands one task to
 * its own pool and sleeps interval*1000/n ms, so each of n tasks starts about once per interval.
 */
package no.dravivio.common.thread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs repeated tasks of each configured kind, spread evenly over the interval of
 * the kind so they do not all start at once.
 */
public class DistributorThreadContainer {

    private static DistributorThreadContainer instance = new DistributorThreadContainer();

    private HashMap<String, Distributor> distributors = new HashMap<String, Distributor>();

    public static DistributorThreadContainer getInstance() {
        return instance;
    }

    public synchronized boolean distributorTypeExists(String name) {
        return distributors.containsKey(name);
    }

    public synchronized void addDistributorType(DistributorThreadConfig config) {
        Distributor d = new Distributor(config);
        // A repeated name replaces the map entry, but the earlier thread goes on running with its
        // own task list.
        distributors.put(config.getName(), d);
        d.start();
    }

    public synchronized void addTask(String name, Runnable task) {
        Distributor d = distributors.get(name);
        // Locks the list itself, the monitor safeRun also uses, because the Distributor thread
        // never takes the container's lock.
        synchronized (d.tasks) {
            d.tasks.add(task);
        }
    }

    public synchronized void removeTask(String name, Runnable task) {
        Distributor d = distributors.get(name);
        synchronized (d.tasks) {
            d.tasks.remove(task);
        }
    }

    /** Starts the tasks of one kind, one after the other, round the interval. */
    private static class Distributor extends AxxThread {
        private DistributorThreadConfig config;
        private ThreadPool pool;
        private List<Runnable> tasks = new ArrayList<Runnable>();

        Distributor(DistributorThreadConfig config) {
            super(config.getName());
            this.config = config;
            // The pool size is read from config.threads only here, while interval and minDelay are
            // read from config on every pass.
            this.pool = new ThreadPool(config.getName(), config.threads, true);
            setDaemon(true);
        }

        public void safeRun() {
            // Round-robin index kept across passes.
            int next = 0;
            while (true) {
                Runnable task = null;
                int n;
                synchronized (tasks) {
                    n = tasks.size();
                    if (n > 0) {
                        // The modulo keeps the index in range after tasks were removed; for
                        // example, next 5 with 3 tasks picks index 2.
                        next = next % n;
                        task = tasks.get(next++);
                    }
                }
                if (task != null) {
                    // invokeLater only queues the task, so a slow task does not hold up the
                    // schedule.
                    pool.invokeLater(task);
                }
                // For example, an interval of 60 s with 4 tasks gives 15000 ms between starts, and
                // with no tasks the thread waits a whole interval before looking again.
                long delay = n > 0 ? config.interval * 1000 / n : config.interval * 1000;
                try {
                    // minDelay is a floor: 1000 tasks over 60 s give 60 ms, which is raised to
                    // minDelay if that is larger.
                    Thread.sleep(Math.max(delay, config.minDelay));
                } catch (InterruptedException e) {
                    // An interrupt ends the thread for good.
                    return;
                }
            }
        }
    }
}
