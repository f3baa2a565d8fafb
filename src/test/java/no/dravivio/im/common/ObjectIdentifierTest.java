package no.dravivio.im.common;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Equal object identifiers stand for one key in hashed collections.
 */
public class ObjectIdentifierTest {

    @Test
    public void equalIdentifiersAreOneKey() {
        Set<ObjectIdentifier> set = new HashSet<ObjectIdentifier>();
        set.add(new ObjectIdentifier("1.3.6.1.4.1"));
        set.add(new ObjectIdentifier("1.3.6.1.4.1"));
        assertEquals(1, set.size());
    }
}
