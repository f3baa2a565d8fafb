package no.dravivio.common.thread;

import java.util.HashMap;

/**
 * Thread pools shared by name.
 */
public class AxxThreadPoolFactory {

    private static HashMap<String, AxxThreadPool> pools = new HashMap<String, AxxThreadPool>();

    /** Creates the named pool with the given number of threads, replacing one of that name. */
    public static synchronized AxxThreadPool create(String name, int size) {
        AxxThreadPool pool = new ThreadPool(name, size, true);
        // A pool replaced here keeps its threads running, because only the map forgets it.
        pools.put(name, pool);
        return pool;
    }

    /** @return the named pool, created with one thread if there is none yet */
    public static synchronized AxxThreadPool get(String name) {
        AxxThreadPool pool = pools.get(name);
        // Creating under the same lock keeps two callers from making two pools of one name.
        return pool != null ? pool : create(name, 1);
    }
}
