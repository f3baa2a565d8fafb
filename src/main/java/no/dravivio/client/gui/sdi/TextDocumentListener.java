package no.dravivio.client.gui.sdi;

import javax.swing.event.DocumentListener;

/**
 * A document listener that is also told about caret moves through fireCaretUpdate.
 */
public interface TextDocumentListener extends DocumentListener{
	/**
	 * Called on caret update i.e caret has been moved.
	 * 
	 */
	public void caretUpdate(DocumentCaretEvent e);
}
