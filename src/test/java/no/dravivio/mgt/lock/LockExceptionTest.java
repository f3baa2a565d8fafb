/*
 * Exercises LockException as a collector of LockInfo entries and as a chain of other LockException
 * instances, with JUnit 3 naming so each public test method runs on its own.
 */
package no.dravivio.mgt.lock;

import java.util.List;

import junit.framework.TestCase;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

public class LockExceptionTest extends TestCase {

    public LockExceptionTest(String s) {
        super(s);
    }

    /**
     * Expects getLocks to return the added LockInfo objects in insertion order and by identity
     * (assertSame); a size of two shows the exception's own MOID is not listed as a lock.
     */
    public void testGetLocks() {
        LockException le = new LockException(new MOID("someClass","oid",new RID("theRid")));

        MOID moidOne = new MOID("one","one",new RID("one"));
        LockInfo li_1 = new LockInfo(moidOne, LockingStrategy.Pessimistic);
        le.add(li_1);

        MOID moidTwo = new MOID("two","two", new RID("two"));
        LockInfo li_2 = new LockInfo(moidTwo, LockingStrategy.Pessimistic);
        le.add(li_2);

        List l = le.getLocks();
        assertEquals(2, l.size());
        assertSame(li_1, l.get(0));
        assertSame(li_2, l.get(1));
    }

    /**
     * Passes as long as chain accepts two exceptions with equal MOIDs onto a root built with no
     * arguments without throwing.
     */
    public void testChain() {
        LockException leRoot = new LockException();

        MOID m_1 = new MOID("someClass","oid",new RID("theRid"));
        LockException le_1 = new LockException(m_1, "GABBA-GABBA-HEY-1");
        leRoot.chain(le_1);

        MOID m_2 = new MOID("someClass","oid",new RID("theRid"));
        LockException le_2 = new LockException(m_2, "GABBA-GABBA-HEY-2");
        leRoot.chain(le_2);
    }
}
