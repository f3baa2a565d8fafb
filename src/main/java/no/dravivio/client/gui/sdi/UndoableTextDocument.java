/*
 * Text document whose edits feed a SmartUndoManager and whose changed flag is copied into the
 * application context under the key "changed". Each undoable edit event reaches the manager
 * through one listener. setApplicationContext builds a new manager, and open and setText empty its
 * history so loaded text becomes the undo baseline. Replace and replace-all calls are bracketed by
 * named start and finish calls on the manager.
 */
package no.dravivio.client.gui.sdi;

import java.io.IOException;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxUndoManager;

public class UndoableTextDocument  extends TextDocument {
	
	protected SmartUndoManager mgr;
	protected ApplicationContext appContext;
	
	/**
	 * Reads mgr at call time, so edits always go to the manager built most recently.
	 */
	private UndoableEditListener undoListener = new UndoableEditListener() {
		public void undoableEditHappened(UndoableEditEvent e) {
			mgr.addEdit(e.getEdit());
		}
	};


	public UndoableTextDocument() {
		super();
	}

	public UndoableTextDocument(ApplicationContext appContext) {
		super();
		this.setApplicationContext(appContext);
	}

	public ApplicationContext getAppContext() {
		return appContext;
	}

	/**
	 * @param appContext
	 */
	public void setApplicationContext(ApplicationContext appContext) {
		// Removing before adding keeps the listener registered once when the context is set more
		// than once; the new manager starts with no undo history.
		this.removeUndoableEditListener(undoListener);
		this.appContext = appContext;
		mgr = new SmartUndoManager(appContext, true, false);
		this.addUndoableEditListener(undoListener);
	}

	public AxxUndoManager getUndoManager(){
		return mgr;
	}

	/**
	 * @see no.dravivio.client.gui.sdi.TextDocument#open(java.lang.String)
	 */
	public void open(String id) throws IOException {
		super.open(id);
		mgr.discardAllEdits();
	}

	/**
	 * @see no.dravivio.client.gui.sdi.TextDocument#replace(java.lang.String, java.lang.String, boolean, boolean, boolean)
	 */
	public int replace(String find, String replace, boolean down, boolean matchCase, boolean wholeWord) throws Exception {
  	mgr.startUndoEdit("replace");
  	int found = super.replace(find, replace, down, matchCase, wholeWord);
  	mgr.finishUndoEdit();
  	return found;
	}

	/**
	 * @see no.dravivio.client.gui.sdi.TextDocument#replaceAll(java.lang.String, java.lang.String, boolean, boolean)
	 */
	public int replaceAll(String find, String replace, boolean matchCase, boolean wholeWord) throws Exception {
  	mgr.startUndoEdit("replace all");
		int found = super.replaceAll(find, replace, matchCase, wholeWord);
  	mgr.finishUndoEdit();
  	return found;
	}

	/**
	 * @see no.dravivio.client.gui.sdi.TextDocument#setChanged(boolean)
	 */
	public void setChanged(boolean changed) {
		super.setChanged(changed);
		appContext.add("changed", changed ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * @see no.dravivio.client.gui.sdi.TextDocument#setText(java.lang.String)
	 */
	protected void setText(String text) {
		super.setText(text);
		// The clear and insert done by the superclass are discarded, so undo cannot bring back the
		// text that was replaced.
		mgr.discardAllEdits();
	}

}
