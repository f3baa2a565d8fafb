package no.dravivio.client.gui.sdi;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxUndoManager;

/**
 * Undo manager that groups consecutive typing or removal edits into single undoable edits.
 * <p>
 * A new group is started when the edit position jumps, when a newline is typed, when the
 * edit type changes (unless joining) or after <code>finishUndoEdit()</code> has been called.
 */
public class SmartUndoManager extends AxxUndoManager {
	private DocumentEvent.EventType lastType;
	/**
	 * Starts true so the very first edit always opens a group.
	 */
	boolean force = true;

	public SmartUndoManager(ApplicationContext appContext, boolean updateActions, boolean updateNames) {
		super(appContext, updateActions, updateNames);
	}
	private int lastPos = 0;

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		AbstractDocument.DefaultDocumentEvent edit = (AbstractDocument.DefaultDocumentEvent)anEdit;
		DocumentEvent.EventType type = edit.getType();
		// attribute changes are passed straight on without grouping
		if(type == DocumentEvent.EventType.CHANGE) {
			super.addEdit(anEdit);
		} else {
			int len = edit.getLength();
			int pos = edit.getOffset();
			// register insert or removal as new
			if(Math.abs(pos - lastPos) != 1) {
				force = true;
			} else if(len == 1 && type == DocumentEvent.EventType.INSERT) {
				try {
					String text = edit.getDocument().getText(pos, len);
					// A typed newline closes the current group, so each line of typing becomes its
					// own undo step.
					if(text.charAt(0) == '\n') {
						force = true;
					}
				} catch (BadLocationException e) {
				}
			}
			
			// The variable join comes from the superclass; when it is set, a switch between insert
			// and removal stays in the same group.
			if((!join && edit.getType() != lastType) || force) {
				this.startUndoEdit(type == DocumentEvent.EventType.INSERT ? "typing" : "remove");
			}
			super.addEdit(edit);
			lastType = type;
			// Cleared only after the edit has been added, so a forced break applies to exactly one
			// edit.
			force = false;
			lastPos = pos;
		}
		return true;
	}

	@Override
	public void startUndoEdit(String name) {
		finishUndoEdit();
		super.startUndoEdit(name);
	}

	@Override
  public void finishUndoEdit() {
		super.finishUndoEdit();
		// Any explicit finish forces the next typed edit to open a fresh group instead of
		// extending this one.
		force = true;
	}
}
