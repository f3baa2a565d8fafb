/*
 * Runs macros with a print stream that writes to a byte buffer and checks what they print. One
 * test checks that quit ends the script and that System.out is put back; the other checks that run
 * starts a macro file between the caller's prints. System.out is saved before each run and
 * restored in finally in case the run leaves it changed.
 */
package no.dravivio.client.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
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
            // A quit does not return normally; run gives back a Throwable.
            assertTrue(result instanceof Throwable);
            assertSame(orgOut, System.out);
            // Only the print before quit reaches the stream.
            assertEquals("before" + System.getProperty("line.separator"), text.toString());
        } finally {
            System.setOut(orgOut);
        }
    }

    /** A macro file started with run() from a macro runs in its own scope, between the caller's prints. */
    @Test
    public void runStartsTheMacroFile() throws Exception {
        File file = File.createTempFile("inner", ".macro");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        // The macro file is XML with a script element holding the inner print.
        writer.write("<?xml version=\"1.0\"?>\n<macro name=\"inner\"><script>print('inner');</script></macro>\n");
        writer.close();
        PrintStream orgOut = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(text, true);
        AxxMacro macro = new AxxMacro();
        // Backslashes become forward slashes so that a Windows path does not put escapes into the
        // script's string literal.
        macro.setBody("print('outer'); run('" + file.getAbsolutePath().replace('\\', '/') + "'); print('after');");
        try {
            macro.run(out, out);
            String nl = System.getProperty("line.separator");
            // The inner macro prints between the outer prints, each print ending with the line
            // separator.
            assertEquals("outer" + nl + "inner" + nl + "after" + nl, text.toString());
        } finally {
            System.setOut(orgOut);
        }
    }
}
