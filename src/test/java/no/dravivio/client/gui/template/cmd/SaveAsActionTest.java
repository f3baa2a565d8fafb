package no.dravivio.client.gui.template.cmd;

import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;

import javax.swing.JPanel;

import no.dravivio.client.appl.tedit.TextEditorApplicationContext;

import org.junit.Test;

public class SaveAsActionTest {

    /** A TextEditor with no file filters of its own builds its save chooser; only showing it fails headless. */
    @Test
    public void textEditorSaveBuildsItsChooser() {
        // Runs only headless, where showing the chooser throws HeadlessException.
        assumeTrue(GraphicsEnvironment.isHeadless());
        try {
            TextEditorApplicationContext editor = new TextEditorApplicationContext();
            editor.setDialogParent(new JPanel());
            // Reaching the HeadlessException means the chooser was built. Any other exception
            // fails the test, and so does returning.
            SaveAsAction.save(null, editor, true, false);
            fail("the save dialog cannot be shown headless");
        } catch (HeadlessException shown) {
        }
    }
}
