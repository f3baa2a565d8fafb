package no.dravivio.common.as;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

/**
 * Keeps the singletons (threads, schedulers, managers) created in the process, so that
 * they are cleaned up when the application stops.
 */
public class SingletonRegister implements ICleanUp {

    private static Logger log = Logger.getLogger();

    private static final SingletonRegister instance = new SingletonRegister();

    private final List<ICleanUp> singletons = new ArrayList<ICleanUp>();

    public static SingletonRegister getInstance() {
        return instance;
    }

    public synchronized void add(ICleanUp singleton) {
        // Duplicates are kept and cleaned up once for each add.
        singletons.add(singleton);
    }

    /** Cleans up the registered singletons, last added first, and forgets them. */
    public void cleanUp() {
        List<ICleanUp> list;
        synchronized (this) {
            // Copied and cleared under the lock, so the cleanUp calls run unlocked and a singleton
            // may register again meanwhile.
            list = new ArrayList<ICleanUp>(singletons);
            singletons.clear();
        }
        // Reverse of registration order.
        for (int i = list.size() - 1; i >= 0; i--) {
            try {
                list.get(i).cleanUp();
            } catch (Exception e) {
                log.error("Failed cleaning up " + list.get(i), e);
            }
        }
    }
}
