/*
 * Stores one mocked bean whose MOID has class Slot and instance "<a>1", then finds by class using
 * MOIDs with a null RID. Instance "<a>" must match the stored bean, and "<b>" must match none.
 */
package no.dravivio.mgt.db;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.QueryPath;

import org.junit.Test;

public class MemoryDBImplTest {

    /** A class and a context that no stored bean of the class has find nothing. */
    @Test
    public void findByClassAndAnUnusedContextFindsNothing() throws Exception {
        MemoryDBImpl db = new MemoryDBImpl();
        Mo bean = mock(Mo.class);
        // doReturn stubs getId without calling it on the mock while the stub is being set up.
        doReturn(new MOID("no.dravivio.im.vines.shelf.Slot", "<a>1", new RID("DBResource"))).when(bean).getId();
        db.insertMBean(bean);

        assertEquals(1, db.find(new MOID("no.dravivio.im.vines.shelf.Slot", "<a>", null), (QueryPath) null).size());
        assertEquals(0, db.find(new MOID("no.dravivio.im.vines.shelf.Slot", "<b>", null), (QueryPath) null).size());
    }
}
