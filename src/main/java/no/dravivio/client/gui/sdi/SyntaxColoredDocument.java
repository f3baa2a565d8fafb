package no.dravivio.client.gui.sdi;

import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

/**
 * Styled document that shows its keywords in a keyword style. The lines touched by an insert or
 * a removal are colored again when coloring is on.
 */
public class SyntaxColoredDocument extends DefaultStyledDocument {

    private boolean coloring = true;

    private Set<String> keywords = new HashSet<String>();

    private AttributeSet keywordStyle = new SimpleAttributeSet();

    private final AttributeSet plain = new SimpleAttributeSet();

    public SyntaxColoredDocument() {
        super();
    }

    public void setColoring(boolean coloring) {
        this.coloring = coloring;
    }

    /**
     * Sets the words shown in the given style.
     */
    public void setKeywords(String[] words, SimpleAttributeSet style) {
        // The old words are replaced, not added to; a null array throws.
        keywords.clear();
        for (int i = 0; i < words.length; i++) {
            keywords.add(words[i]);
        }
        // The style is kept, not copied, so later changes to it show at the next coloring.
        keywordStyle = style;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offs, str, a);
        // A null string inserts nothing, so there is nothing to color.
        if (str != null) {
            colorLines(offs, str.length());
        }
    }

    public void remove(int offs, int len) throws BadLocationException {
        super.remove(offs, len);
        // After a removal only the line now holding offs has changed, hence length 0.
        colorLines(offs, 0);
    }

    /**
     * Colors the lines from the one holding <code>offs</code> to the one holding
     * <code>offs + len</code>: plain text, keywords in the keyword style.
     */
    protected void colorLines(int offs, int len) throws BadLocationException {
        if (!coloring) {
            return;
        }
        Element root = getDefaultRootElement();
        // Whole lines are colored: inserting "foo\nbar" at 12 colors from the start of the line
        // holding 12 to the end of the line holding 19.
        int start = root.getElement(root.getElementIndex(offs)).getStartOffset();
        // The last line ends one past the document length, hence the clamp.
        int end = Math.min(root.getElement(root.getElementIndex(offs + len)).getEndOffset(), getLength());
        if (end <= start) {
            return;
        }
        // Set to plain first, so a word edited out of the keywords loses its style.
        setCharacterAttributes(start, end - start, plain, true);
        String text = getText(start, end - start);
        int i = 0;
        while (i < text.length()) {
            // Words are runs of Java identifier characters: "a.b" gives "a" and "b".
            if (!Character.isJavaIdentifierStart(text.charAt(i))) {
                i++;
                continue;
            }
            int wordStart = i;
            while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
                i++;
            }
            if (keywords.contains(text.substring(wordStart, i))) {
                // Not replacing, so attributes other than the keyword style stay.
                setCharacterAttributes(start + wordStart, i - wordStart, keywordStyle, false);
            }
        }
    }
}
