/*
 * Writes a ModuleMode that has a MultiSlot through Java serialization into a byte array, reads it
 * back, and expects it still to report multi-slot mode.
 */
package no.dravivio.im.vines.shelf.model;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Serializing a module mode.
 */
public class ModuleModeTest {

    /** A multi-slot mode keeps its geometry through serialization. */
    @Test
    public void multiSlotModeSerializes() throws Exception {
        ModuleMode mode = new ModuleMode("EQP_ST16", 1);
        mode.setMultiSlot(new MultiSlot("RIGHT"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Throws NotSerializableException if ModuleMode or anything it holds, such as the
        // MultiSlot, is not serializable.
        new ObjectOutputStream(bytes).writeObject(mode);

        ModuleMode read = (ModuleMode) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(read.isMultiSlotMode());
    }
}
