package no.dravivio.client.util;

import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * A form keeps the references of its rows in a sorted set and replaces a reference by an equal
 * new one, so an equal reference must be found there.
 */
public class GUIAttRefTest {

    private static GUIAttRef ref(String port) {
        return new GUIAttRef(new AttRef(new MOID("Port", port, new RID("NE1"))));
    }

    @Test
    public void anEqualReferenceIsFoundInASortedSet() {
        TreeSet set = new TreeSet();
        set.add(ref("1.1"));
        set.add(ref("1.2"));
        set.add(ref("1.3"));

        assertTrue(set.contains(ref("1.1")));
    }
}
