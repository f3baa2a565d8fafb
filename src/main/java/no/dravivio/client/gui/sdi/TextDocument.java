package no.dravivio.client.gui.sdi;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import no.dravivio.client.gui.ISearchable;

/**
 * Base document for text editing.
 */

public class TextDocument extends SyntaxColoredDocument implements IDocument, ISearchable {

	/** document change status flag */
	private boolean changed = false;

	/** optional document name */
	private String name = "Untitled";

	private int caret;

	private String find;

	private boolean down;

	private boolean matchCase;

	private boolean wholeWord;

	/**
	 * Optional user data.
	 */
	private Object userData;

	/**
	 * Constructor
	 */
	public TextDocument() {
		super();
		setColoring(false);
	}

	protected void clear() {
		try {
			remove(0, getLength());
		}
		catch (BadLocationException e) {
		}
	}

	protected void setText(String text) {
		clear();
		try {
			insertString(0, text, null);
			// Loading text is not a user change, so the flag set by insertString is cleared again.
			setChanged(false);
		}
		catch (BadLocationException e) {
		}
	}

	protected String getText() {
		try {
			return super.getText(0, getLength());
		}
		catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * @see no.dravivio.client.gui.sdi.IDocument#open(java.lang.String)
	 */
	public void open(String id) throws IOException {
		FileReader reader;
		reader = new FileReader(id);
		try {
			// The buffer is sized from the file length in bytes; reads repeat until it is full or
			// the file ends, and only the chars read are kept.
			char[] buf = new char[(int) new File(id).length()];
			int total = 0;
			int n;
			while (total < buf.length && (n = reader.read(buf, total, buf.length - total)) != -1) {
				total += n;
			}
			setText(new String(buf, 0, total));
		}
		finally {
			reader.close();
		}
		setName(id);
		setChanged(false);
	}

	/**
	 * @see no.dravivio.client.gui.sdi.IDocument#save(java.lang.String)
	 */
	public void save(String id) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(id));
		PrintWriter pw = new PrintWriter(out);
		pw.print(getText());
		pw.close();
		if (pw.checkError()) {
			throw new IOException("Could not write " + id);
		}
		out.flush();
		out.close();
		setName(id);
		setChanged(false);
	}

	/**
	 * @see javax.swing.text.Document#insertString(int, java.lang.String,
	 *      javax.swing.text.AttributeSet)
	 */
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// Set before the insert so the flag is already true when listeners react to the insert.
		setChanged(true);
		super.insertString(offs, str, a);
	}

	@Override
	protected void removeUpdate(DefaultDocumentEvent chng) {
		setChanged(true);
		super.removeUpdate(chng);
	}

	public boolean isChanged() {
		return changed;
	}

	protected void setChanged(boolean changed) {
		this.changed = changed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Search the document. Call after setCaretPosition
	 * 
	 * @see no.dravivio.client.gui.ISearchable#search(java.lang.String,
	 *      boolean, boolean, boolean)
	 */
	public int search(String find, boolean down, boolean matchCase, boolean wholeWord) throws Exception {
		this.find = find;
		this.down = down;
		this.matchCase = matchCase;
		this.wholeWord = wholeWord;
		int found = -1;
		int end = getLength() - 1;
		if (down) {
			// Searches forward only when at least one character lies after the caret; otherwise it
			// goes straight to the wraparound.
			if (end - caret > 0) {
				found = find(find, down, matchCase, wholeWord, caret);
			}
			// No match below the caret: beep and wrap to the start. With caret 0 the first pass
			// already covered the whole text, so there is no second pass.
			if (found == -1 && caret > 0) {
				Toolkit.getDefaultToolkit().beep();
				found = find(find, down, matchCase, wholeWord, 0);
			}
		}
		else {
			found = find(find, down, matchCase, wholeWord, caret);
			if (found == -1) {
				Toolkit.getDefaultToolkit().beep();
				// Upward wraparound restarts from the end of the text, getLength().
				found = find(find, down, matchCase, wholeWord, getLength());
			}
		}
		return found;
	}

	/**
	 * Search the document from caret position.
	 * 
	 * @return -1 not found or the caret position
	 */
	public int searchNext() throws Exception {
		if (find != null)
			return search(find, down, matchCase, wholeWord);
		return -1;
	}

	private int rFound = -1;

	/**
	 * Replace one occurence.
	 * 
	 * @param find
	 *            string
	 * @param replace
	 *            string
	 * @param down
	 *            else UP
	 * @param matchCase
	 *            case filter for search
	 * @param wholeWord
	 *            match whole word
	 * @return rFound position of the next match or -1
	 */
	public int replace(String find, String replace, boolean down, boolean matchCase, boolean wholeWord) throws Exception {

		int fLen = find.length();

		// Replaces only when the caret sits at the start or end of the previous match, so the
		// first call just finds and a second call replaces. For example, with a 3-character match
		// at 10, a caret of 10 or 13 replaces.
		if (rFound == -1 || (rFound != caret - fLen && rFound != caret)) {
			rFound = find(find, down, matchCase, wholeWord, caret);
		}
		else {
			replace(rFound, fLen, replace, null);
			// Resumes after the inserted text going down, or before it going up, so a replacement
			// that contains the search string is not matched again.
			rFound = find(find, down, matchCase, wholeWord, down ? rFound + replace.length() : rFound);
		}
		if (rFound == -1) {
			Toolkit.getDefaultToolkit().beep();
		}
		return rFound;
	}


	/**
	 * Find <code>find</code> in the document searching from <code>pos</code>
	 * 
	 * @param find
	 * @param down
	 *            search forward, else backward
	 * @param matchCase
	 *            case filter for search
	 * @param wholeWord
	 *            search whole words matches
	 * @param pos
	 *            start position
	 * @return offset of the match or -1
	 */
	private int find(String find, boolean down, boolean matchCase, boolean wholeWord, int pos) throws BadLocationException {
		int found = -1;
	    Element[] roots = getRootElements();
	
	    // The search string is quoted, so regex characters in it match literally; \b then adds
	    // word boundaries.
	    find = Pattern.quote(find);
	    if (wholeWord)
	        find = "\\b"+find+"\\b";
	
	    Pattern pattern;
		int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
	    pattern = Pattern.compile(find, flags);
	
		for (int i=0; i < roots.length && found == -1; i++) {
	        if (!(roots[i] instanceof AbstractDocument.BranchElement))
	            continue;
	
			Element e = roots[i];
			int num = e.getElementCount();
			if (down) {			
		        for (int j=0; j < num && found == -1; j++) {
					Element p = e.getElement(j);
					int start = p.getStartOffset();
					int end = p.getEndOffset();
					int len = end-pos;
					// Skips paragraphs that end at or before the start position.
					if (pos > start && len <= 0)
						continue;					
					// The first paragraph is read from pos to its end; after that pos moves to
					// each paragraph start, so later paragraphs are read whole.
					String text = getText(pos, len);
					Matcher matcher = pattern.matcher(text);
		            if (matcher.find()) {
		                found = pos+matcher.start();				
		            }
		            pos += len;
		        }
			}
			else {
				int pStart = e.getElementIndex(pos);
				for (int j = pStart; j >= 0 && found == -1; j--) {
					Element p = e.getElement(j);
					int start = p.getStartOffset();
					int end = p.getEndOffset();
					int tmp = start;
					int len = end-start;
					// Only text before pos is searched; the loop keeps the last match, the one
					// nearest to pos.
					if (pos >= start) {
						if (end > pos)
							len = pos-start;
						String text = getText(start, len);
						Matcher matcher = pattern.matcher(text);
						start = 0;
			            while (matcher.find(start)) {
							int m = matcher.start();
			                found = tmp+m;
							start = m+1;
			            }
					}
				}
			}
		} 
	    return found;
	}

	/**
	 * Replace all.
	 * 
	 * @param find
	 *            string
	 * @param replace
	 *            string
	 * @param matchCase
	 * @param wholeWord
	 *            match whole word
	 * @return last rFound
	 */
	public int replaceAll(String find, String replace, boolean matchCase, boolean wholeWord) throws Exception {
		int pos = 0;
		int fLen = find.length();
		if (fLen == 0)
			return -1;
		int rLen = replace.length();
		int lastFound = -1;
		int found;
		while ((found = find(find, true, matchCase, wholeWord, pos)) != -1) {
			replace(found, fLen, replace, null);
			// Continues after the inserted text, so matches inside the replacement are never
			// replaced again, e.g. "a" to "aa" ends.
			pos = found + rLen;
			lastFound = found;
		}
		return lastFound;
	}

	/**
	 * Set caret position. Usually called by text component text caret listener.
	 */
	public void setCaretPosition(int index) {
		caret = index;
	}

	/**
	 * Notify text document listeners of a caret move
	 * 
	 * @param offset
	 *            offset
	 */
	protected void fireCaretUpdate(int offset) {
		DocumentListener[] listeners = getDocumentListeners();
		DocumentCaretEvent e = new DocumentCaretEvent(this, offset);
		// Only listeners that implement TextDocumentListener get the caret event; plain
		// DocumentListeners are skipped.
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof TextDocumentListener) {
				((TextDocumentListener) listeners[i]).caretUpdate(e);
			}
		}
	}

	/**
	 * @see no.dravivio.client.gui.sdi.IDocument#setUserData(java.lang.Object)
	 */
	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * @see no.dravivio.client.gui.sdi.IDocument#getUserData()
	 */
	public Object getUserData() {
		return userData;
	}
}
