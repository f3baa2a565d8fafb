/*
 * Tests managed object operations through a minimal subclass whose execute methods do nothing. One
 * test checks ordering and equality by target and operation; the other serializes an operation and
 * checks that a result callback added to the copy is called.
 */
package no.dravivio.im.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.ICallback;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * Operations on managed objects: their order and their result callbacks after a serialization
 * round trip.
 */
public class MoOperationTest {

    /**
     * Sets the operation, target and attributes fields directly, so no other setup is needed.
     */
    static class Op extends MoOperation {
        private static final long serialVersionUID = 1L;

        Op(char op, MOID target, AttributeList attributes) {
            this.operation = op;
            this.target = target;
            this.attributes = attributes;
        }

        protected void executeEntityDomainManager() {
        }

        protected void executeManagementOps() {
        }
    }

    @Test
    public void operationsOnTargetsAreOrderedByTargetThenOperation() {
        MOID a = new MOID("Port", "1", new RID("NE1"));
        MOID b = new MOID("Port", "2", new RID("NE1"));
        Op setA = new Op(MoOperation.SET, a, new AttributeList());
        Op setB = new Op(MoOperation.SET, b, new AttributeList());
        // Both operations are SET, so the targets decide: port 1 sorts before port 2.
        assertTrue(setA.compareTo(setB) < 0);
        assertTrue(setB.compareTo(setA) > 0);
        // Same target but a different operation makes the two unequal.
        assertFalse(setA.equals(new Op(MoOperation.DELETE, a, new AttributeList())));
        // Same operation, target and empty attributes are equal.
        assertTrue(setA.equals(new Op(MoOperation.SET, a, new AttributeList())));
    }

    @Test
    public void callbacksCanBeAddedAfterDeserialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The operation is written to bytes and read back as a new object.
        out.writeObject(new Op(MoOperation.SET, new MOID("Port", "1", new RID("NE1")), new AttributeList()));
        out.close();
        MoOperation op = (MoOperation) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        final List<Object> results = new ArrayList<Object>();
        // The callback is added to the deserialized copy, not to the original.
        op.addResultCallback(new ICallback() {
            public void call(Object data) {
                results.add(data);
            }
        });
        op.publishResult(MoOperation.SET, true, null);
        // Exactly one call for a single published result.
        assertEquals(1, results.size());
    }
}
