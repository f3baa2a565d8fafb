package no.dravivio.client.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AxxScriptableTest {

    /** A macro that calls quit stops there, and its run returns with System.out put back. */
    @Test
    public void quitStopsTheMacro() {
        PrintStream orgOut = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(text, true);
        AxxMacro macro = new AxxMacro();
        macro.setBody("print('before'); quit(); print('after');");
        try {
            Object result = macro.run(out, out);
            assertTrue(result instanceof Throwable);
            assertSame(orgOut, System.out);
            assertEquals("before" + System.getProperty("line.separator"), text.toString());
        } finally {
            System.setOut(orgOut);
        }
    }
}
