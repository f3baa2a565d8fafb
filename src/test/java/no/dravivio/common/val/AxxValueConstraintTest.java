package no.dravivio.common.val;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AxxValueConstraintTest {

    /** A byte string value copied into a value of its constraint keeps its bytes. */
    @Test
    public void byteArrayValueIsCopied() {
        ByteArrayConstraint constraint = new ByteArrayConstraint();
        // (byte) 0xFF is -1, so a negative byte must also come through the copy unchanged.
        byte[] bytes = {0x0A, 0x1B, (byte) 0xFF};
        AxxValue copy = constraint.createValue(new ByteArray(bytes));
        assertArrayEquals(bytes, ((ByteArray) copy).byteValue());
    }
}
