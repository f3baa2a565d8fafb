/*
 * The main method writes 200000 characters to the error stream. The test starts this class in a
 * new JVM through SystemUtils.exec and expects all 200000 characters back; the timeout fails the
 * test if the child process blocks.
 */
package no.dravivio.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class SystemUtilsTest {

    /** Writes more than a pipe holds to its error stream, then ends. */
    public static void main(String[] args) {
        System.err.print("x".repeat(200000));
    }

    @Test(timeout = 30000)
    public void commandFillingItsErrorStreamEnds() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The class path is the location this test class was loaded from, so the child JVM finds
        // main.
        String classes = new File(SystemUtilsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String result = SystemUtils.exec(java + " -cp " + classes + " " + SystemUtilsTest.class.getName());
        assertEquals(200000, result.length());
    }
}
