package no.dravivio.client.gui.text;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Typing into an address field: only digits and dots go in, a dot is added before a fourth digit,
 * and the caret stays behind the typed text.
 */
public class IPDocumentTest {

    private final JTextField field = new JTextField();
    /**
     * JUnit makes a new instance per test, so each test gets its own field and document.
     */
    private final IPDocument doc = new IPDocument(field, IPDocument.IP_MASK);

    /** Types text as the field gets it from a key press, over the selection from start to end. */
    private void type(final String text, final int start, final int end) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.select(start, end);
                // The key press comes before the insert, as with a real keystroke. The event
                // always carries '9', whatever text follows.
                doc.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_9, '9'));
                field.replaceSelection(text);
            }
        });
    }

    private void start(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The document is set before the text, so the text passes through IPDocument.
                field.setDocument(doc);
                field.setText(text);
            }
        });
    }

    @Test
    public void lettersTypedOverASelectionAreLeftOut() throws Exception {
        start("1.2.3.4");
        // The "x" is dropped and the "9" replaces "2". The caret ends after it, at 3.
        type("x9", 2, 3);
        assertEquals("1.9.3.4", field.getText());
        assertEquals(3, field.getCaretPosition());
    }

    @Test
    public void caretFollowsAFourthDigitTypedInAGroup() throws Exception {
        start("123.4");
        // A fourth digit after "123" gets a dot inserted before it. The caret follows to 5, after
        // the 5.
        type("5", 3, 3);
        assertEquals("123.5.4", field.getText());
        assertEquals(5, field.getCaretPosition());
    }
}
