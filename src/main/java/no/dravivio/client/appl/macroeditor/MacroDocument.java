package no.dravivio.client.appl.macroeditor;

import java.awt.Color;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import no.dravivio.client.gui.sdi.UndoableTextDocument;
import no.dravivio.client.macro.AxxMacro;

/**
 * <code>MacroDocument</code> is the document model for the Macro Editor.
 * It has 2 main components;
 * <ul>
 * <li>text document (the source code model)
 * <li>an associated {@link AxxMacro}
 * </ul>
 * 
 * @see MacroEditor
 * @see no.dravivio.client.gui.DocumentController DocumentController
 */
public class MacroDocument extends UndoableTextDocument {

	private static final String TAB = "  ";

	private AxxMacro macro = new AxxMacro();
	private int caret;
	

	/*___________________________ Coloring __________________________*/

	/**
	 * Java Keywords.
	 */
	private static final String[] KEYWORDS = {
		"abstract", "boolean", "break", "byte", "byvalue", "case",
		"cast", "catch", "char", "class", "continue", "default",
		"do", "double", "else", "extends", "false", "final",
		"finally", "float", "for", "if", "implements", "import",
		"instanceof", "int", "interface", "long", "new", "null",
		"package", "private", "protected", "public", "return", "short",
		"static", "super", "switch", "synchronized", "this", "throw",
		"throws", "transient", "true", "try", "void", "volatile",
		"while", "importPackage", "function"
	};


	public MacroDocument() {
		super();

		// Activate code-coloing
		setColoring(true);
		
		SimpleAttributeSet styleKeyword = new SimpleAttributeSet();
		StyleConstants.setForeground(styleKeyword, new Color(0, 0, 128));
		StyleConstants.setBold(styleKeyword, Boolean.TRUE);
		setKeywords(KEYWORDS, styleKeyword);
	}
	
	/**
	 * Returns the macro
	 */
	public AxxMacro getMacro() {
		// The name and body are copied from the document on each call, so callers always get the
		// current text.
		macro.setName(getName());
		macro.setBody(getText());
		return macro;
	}
	
	
	/*___________________________ I/O __________________________*/
	

	/**
	 * Read from file and set content
	 */
	public void open(String fileName) throws IOException {
		macro.read(fileName);
		setName(fileName);
		setText(macro.getBody());
		setChanged(false);
		// Clearing the undo history stops undo from reverting to the text that was shown before
		// the file was opened.
		mgr.discardAllEdits();
	}
	
	
	/**
	 * Saves content to file
	 */
	public void save(String fileName) throws IOException {
		setName(fileName);
		macro.setName(fileName);
		macro.setBody(getText());
		macro.write(fileName);
		setChanged(false);
	}
	

	/*___________________________ EDITOR __________________________*/
	

	/**
	 * Inserts a string of characters at <code>offset</offset>. 
	 * If the text inserted represents an <cosde>(</code> (openning parens),
	 * we automatically add a closing <code>)</code>. The same goes for
	 * <code>"</code>, <code>[</code> and <code>{</code>.
	 * <p>
	 * The insertion attribute set is assumed to be that of preceding token
	 *
	 * @param offset the offset
	 * @param text the text
	 * @param as the attribute set
	 */
	public void insertString(int offset, String text, AttributeSet as) 
		throws BadLocationException {
			
		// -1 means no caret move is requested; the branches below set it when the caret must land
		// between inserted pairs.
		caret = -1;

		if (text.equals("(")) { // parens
			text = "()";
			caret = offset + 1;

		} else if (text.equals("\"")) { // parens
			text = "\"\"";
			caret = offset + 1;

		} else if (text.equals("[")) { // parens
			text = "[]";
			caret = offset + 1;

		} else if (text.equals("\n")) { // return
			// A newline keeps the indentation of the current line.
			text = "\n" + getLeadingWhitespace(offset);

		} else if (text.equals("\t")) {
			text = TAB;

		} else if (text.equals("{")) { // brace
			text = addMatchingBrace(offset);
		}
		
		// Checked after the rewrites above; a typed ';' is moved to the end of the line instead of
		// the caret position.
		if (text.equals(";")) { // semi-colon
			// The -1 steps back before the line's newline, so the ';' goes just before it. When
			// the line already ends with ";\n" the helper returns 0, giving -1, and the ';' stays
			// at the caret.
			int lineEndOffset = getEndOfLineOffset(offset) - 1;
			if (lineEndOffset == -1)
				lineEndOffset = offset;
			super.insertString(lineEndOffset, text, as);
			this.caret = lineEndOffset + 1;

		}
		else {
			super.insertString(offset, text, as);
		}

		// The caret event lets the editor move the view caret to the point computed above.
		if (caret != -1)
			fireCaretUpdate(caret);

	}


	/**
	 * Adds matching brace. Will put caret in indented position.
	 */
	protected String addMatchingBrace(int offset) throws BadLocationException {
		String l = getLeadingWhitespace(offset);
		StringBuffer sb = new StringBuffer();
		sb.append("{\n");
		sb.append(l);
		sb.append(TAB);
		sb.append("\n");
		sb.append(l);
		sb.append("}");

		// Puts the caret on the indented middle line: offset + 2 skips "{\n", then the line's
		// indent and TAB. E.g. offset 10, indent "  ": 10+2+2+2 = 16.
		caret = offset + 2 + TAB.length() + l.length();
		return sb.toString();
	}

	
	/**
	 * Get the leading white space of the current line.
	 * The logic is further that any non linear white space character
	 * (spaces and tabs) terminate the whitespace.
	 * The accumulated white space collected up to the termination
	 * is what we treat as indention.
	 */
	protected String getLeadingWhitespace(int offset) 
	throws BadLocationException {
		
		Element root = getDefaultRootElement(); 
		StringBuffer sb = new StringBuffer();
		int lineIdx = root.getElementIndex(offset);
		int startOffset = root.getElement(lineIdx).getStartOffset();
		String token;
		// Stops at the first character that is not a space or tab, or at the end of the document.
		while (startOffset < getLength()
		&& ((token = getText(startOffset++, 1)).equals(" ")
		|| token.equals("\t")))
			sb.append(token);
		return sb.toString();
	}

	
	/**
	 * Get the end of line offset.
	 * If the line is terminated with semi-colon and newline,
	 * we return zero, making it possible for <COPE>insertString()
	 * </CODE> to place the semi-colon correctly.
	 */
	private int getEndOfLineOffset(int offset) 
	throws BadLocationException {
		
		Element root = getDefaultRootElement(); 
		int lineIdx = root.getElementIndex(offset);
		Element elm = root.getElement(lineIdx);
		int endOffset = elm.getEndOffset();
		int startOffset = elm.getStartOffset();
		// Element end offsets include the trailing newline, so a line ending in ";\n" is matched
		// here.
		String last = getText(startOffset, endOffset - startOffset);
		if (last.endsWith(";\n")) 
			return 0;
			
		return endOffset;
	}
	
}
