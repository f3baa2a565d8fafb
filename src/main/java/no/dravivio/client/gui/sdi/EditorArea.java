/*
 * Text pane that adds line and offset helpers, optional word wrap, and find and replace. Search
 * and replace work is handed to the document, which must implement ISearchable. This pane passes
 * the current caret position to the document first, then turns the returned offset into a
 * selection and scrolls it into view. When replacing a selection outside replaceAll, the
 * replacement is grouped into one undo edit.
 */
package no.dravivio.client.gui.sdi;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import no.dravivio.client.gui.ISearchable;
import no.dravivio.client.gui.action.AxxUndoManager;

/**
 * Extended JTextPane
 */
public class EditorArea extends JTextPane implements ISearchable {
    private boolean wordWrap = false;
    /**
     * Set only while replaceAll runs, so replaceSelection skips its own undo grouping during that
     * time.
     */
    private boolean inProgress;
    /**
     * The last search string, kept so searchNext can size the selection it marks.
     */
    private String find;

    public EditorArea() {
    }

    public EditorArea(StyledDocument doc) {
        super(doc);
    }

    /**
     * Lines are the children of the document's root element, counted from zero.
     */
    public int getLineStartOffset(int line) throws BadLocationException {
        return getDocument().getDefaultRootElement().getElement(line).getStartOffset();
    }

    /**
     * The end offset is one past the line's last character, so it includes the line break.
     */
    public int getLineEndOffset(int line) {
        return getDocument().getDefaultRootElement().getElement(line).getEndOffset();
    }

    /**
     * Returns the zero-based index of the line that contains the offset.
     */
    public int getLineOfOffset(int offset) throws BadLocationException {
        return getDocument().getDefaultRootElement().getElementIndex(offset);
    }

    public void setWordWrap(boolean wrap) {
        this.wordWrap = wrap;
        // Revalidating makes the scroll pane ask getScrollableTracksViewportWidth again, so the
        // new wrap setting takes effect at once.
        revalidate();
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    /**
     * Wordwrap support (if enabled)
     */
    public boolean getScrollableTracksViewportWidth() {
        // Returning true makes the viewport force the pane to its own width, so long lines wrap;
        // false lets lines run past the edge and scroll sideways.
        return wordWrap;
    }


    /**
     * Widens the pane to at least its parent's width so it fills the viewport. Example: with a
     * parent 400 wide, a size of 250 by 600 becomes 400 by 600, while 500 by 600 is kept.
     */
    public void setSize(Dimension d) {
        int width = getParent().getSize().width;
        if (d.width < width) {
            super.setSize(width, d.height);
        } else {
            super.setSize(d);
        }

    }


    public void selectAll() {
        // Focus is requested first so the selection highlight is drawn in this pane.
        requestFocus();
        super.selectAll();
    }

    /**
     * Returns null when the document is not an UndoableTextDocument.
     */
    private AxxUndoManager getUndoManager() {
        Document document = getDocument();
        if (document instanceof UndoableTextDocument) {
            return ((UndoableTextDocument) document).getUndoManager();
        }
        return null;
    }

    public void replaceSelection(String content) {
        // A non-empty selection is replaced as a removal plus an insertion; wrapping both in one
        // "replace" edit lets a single undo revert them. This path expects the document to supply
        // an undo manager.
        if (getSelectionStart() != getSelectionEnd() && !inProgress) {
            AxxUndoManager mgr = getUndoManager();
            mgr.startUndoEdit("replace");
            super.replaceSelection(content);
            mgr.finishUndoEdit();
        } else {
            super.replaceSelection(content);
        }
    }

    public int replace(String find, String replace, boolean down, boolean matchCase, boolean wholeWord) throws Exception {
        ISearchable doc = (ISearchable) getDocument();
        // The document searches from this caret position, so each replace continues from where the
        // user stands.
        doc.setCaretPosition(getCaretPosition());
        int found = doc.replace(find, replace, down, matchCase, wholeWord);
        if (found != -1) {
            requestFocus();
            // The selection spans the length of the search text, not of the replacement; -1 means
            // no match and leaves the selection alone.
            select(found, found + find.length());
        }
        return found;
    }

    public int replaceAll(String find, String replace, boolean matchCase, boolean wholeWord) throws Exception {
        // Returns whatever the document's replaceAll returns.
        inProgress = true;
        ISearchable doc = (ISearchable) getDocument();
        int found = doc.replaceAll(find, replace, matchCase, wholeWord);
        inProgress = false;
        return found;
    }

    /**
     * Direction of the last search; searchNext uses it to decide how to mark the next match.
     */
    private boolean down = true;

    /**
     * Repeats the last search using the criteria the document keeps, with the find and down fields
     * set by the last search call.
     */
    public int searchNext() throws Exception {
        ISearchable doc = (ISearchable) getDocument();
        doc.setCaretPosition(getCaretPosition());
        int found = doc.searchNext();
        markFound(find, down, found);
        return found;
    }

    public int search(String find, boolean down, boolean matchCase, boolean wholeWord) throws Exception {
        ISearchable doc = (ISearchable) getDocument();
        this.find = find;
        this.down = down;
        doc.setCaretPosition(getCaretPosition());
        int found = doc.search(find, down, matchCase, wholeWord);
        markFound(find, down, found);
        return found;
    }

    /**
     * Example: a match at 10 for "abc" searching down selects 10 to 13 with the caret at 13.
     * Searching up puts the mark at 13 and the caret at 10, so the next upward search starts
     * before the match. In both cases the view scrolls to the match start.
     */
    private void markFound(String find, boolean down, int found) throws Exception {
        if (found != -1) {
            if (down) {
                select(found, found + find.length());
            } else {
                setCaretPosition(found + find.length());
                moveCaretPosition(found);
            }
            scrollRectToVisible(modelToView(found));
        }
    }

    /**
     * Insert a new text string into the document
     * @param str the text
     * @param offset the startoffset
     */
    public void insert(String str, int offset) throws BadLocationException {
        // Inserts with null attributes.
        getDocument().insertString(offset, str, null);
    }
}
