/*
 * TextDocument must read back a file written as UTF-8 with the same non-ASCII characters. Calling
 * replaceAll with an empty search string must return and leave the text unchanged.
 */
package no.dravivio.client.gui.sdi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The text editor opens a file into a TextDocument and replaces text in it.
 */
public class TextDocumentTest {

    @Test
    public void openKeepsTheTextOfAFileWithNonAsciiCharacters() throws Exception {
        // The temporary file is removed when the JVM exits.
        File file = File.createTempFile("text", ".txt");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write("Blåbær på fjellet\n".getBytes("UTF-8"));
        out.close();
        TextDocument doc = new TextDocument();

        doc.open(file.getPath());

        assertEquals("Blåbær på fjellet\n", doc.getText());
    }

    /**
     * The timeout makes a replaceAll that never returns fail the test instead of hanging the run.
     */
    @Test(timeout = 5000)
    public void replaceAllWithAnEmptySearchReturns() throws Exception {
        TextDocument doc = new TextDocument();
        doc.setText("abc");

        doc.replaceAll("", "x", false, false);

        assertEquals("abc", doc.getText());
    }
}
