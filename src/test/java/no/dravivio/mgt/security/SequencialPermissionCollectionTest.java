/*
 * Adds one permission, marks the collection read-only, and expects a further add to throw
 * SecurityException and the refused permission not to be implied.
 */
package no.dravivio.mgt.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A collection marked read-only keeps the permissions it had.
 */
public class SequencialPermissionCollectionTest {

    @Test
    public void readOnlyCollectionTakesNoMorePermissions() {
        SequencialPermissionCollection pc = new SequencialPermissionCollection();
        pc.add(new MBeanPermission("no.dravivio.im.vines.Port", "read"));
        pc.setReadOnly();
        try {
            pc.add(new MBeanPermission("no.dravivio.im.vines.Card", "read"));
            fail("added to a read-only collection");
        } catch (SecurityException e) {
            // as PermissionCollection.add says
        }
        // Port read was added before setReadOnly and Card read was refused, so Card read must not
        // be implied.
        assertFalse(pc.implies(new MBeanPermission("no.dravivio.im.vines.Card", "read")));
    }
}
