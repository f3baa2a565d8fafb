/*
 * Drives the static LockingService through its prepare, lock, unlock cycle for both strategies. It
 * also checks that a pessimistic lock held by one thread makes another thread's lock attempt throw
 * LockException. The contention test coordinates the two threads with sleeps and a wait/notify
 * handshake on the shared MOID instance, so its outcome depends on timing.
 */
package no.dravivio.mgt.lock;

import junit.framework.TestCase;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public class LockingServiceTest extends TestCase {

    public LockingServiceTest(String s) {
        super(s);
    }

    /**
     * prepare is called before lock for the same MOID, and the test passes if none of the three
     * calls throws.
     */
    public void testPreparePessimist() throws LockException{
        MOID m = new MOID("A","B",new RID("C"));
        LockingService.prepare(m, LockingStrategy.Pessimistic);
        LockingService.lock(m);
        LockingService.unlock(m);
    }

    public void testPrepareOptimist() throws LockException{
        MOID m = new MOID("A","B",new RID("C"));
        LockingService.prepare(m, LockingStrategy.Optimistic);
        LockingService.lock(m);
        LockingService.unlock(m);
    }

    public void testLockFail() {
        final MOID m = new MOID("A","B",new RID("C"));
        // The helper thread takes the lock and then parks on the MOID's monitor, so it holds the
        // lock until the main thread notifies it; only after that does it call release.
        Thread t2 = new Thread(new Runnable() {
            public void run() {
                try {
                    LockingService.prepare(m, LockingStrategy.Pessimistic);
                    LockingService.lock(m);
                } catch (LockException le) {
                }
                try {
                    synchronized(m) {
                        m.wait();
                    }
                } catch (InterruptedException e) {
                }
                LockingService.release();
            }
        }, "dummy");

        // As a daemon, the helper cannot keep the JVM alive if it is never notified.
        t2.setDaemon(true);
        t2.start();

        // let t2 be scheduled..
        // sync in an interesting way to 'ensure' that the t2 thread has locked
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {}

        try {
            LockingService.prepare(m, LockingStrategy.Pessimistic);
            LockingService.lock(m);
            fail("Expected to fail, since " + t2 + " already has lock");
        } catch (LockException le) {
            // let t2 be scheduled..
            synchronized(m) {
                // Waking the helper lets it reach release, and the following sleep gives it time
                // to do so before the retry, which must then succeed.
                m.notify();
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
            try {LockingService.prepare(m, LockingStrategy.Pessimistic);
                LockingService.lock(m);
            } catch (LockException e) {
                fail();
                e.printStackTrace();
            }
        }
    }
}
