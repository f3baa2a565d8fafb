package no.dravivio.client.gui.action;

import javax.swing.event.DocumentEvent.EventType;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

//Undoable edit for text components
public class AxxUndoEdit extends CompoundEdit {
	private EventType type;
	private int offset;
	private int len;
	private String name;

	/**
	 * Constructor. 
	 * @param offset Offset of this edit.
	 * @param len Length of this edit.
	 * @param type EventType code for the edit
	 * @param name Name (description) of the event.
	 */
	public AxxUndoEdit(int offset, int len, EventType type, String name) {
		this.type = type;
		this.offset = offset;
		this.len = len;
		this.name = name;
		
		// A remove edit is counted as length 1, whatever length was passed, and later edits do not
		// add to it.
		if (type == EventType.REMOVE) {
			this.len = 1;
		}
	}
	
	public boolean canUndo() {
		return true; 
	}
	
	public void undo() throws CannotUndoException {
		// The edit is closed before undoing, because CompoundEdit only undoes once it has ended.
		end();
		super.undo();
	}
	
	public String getPresentationName() {
		return name;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public int getLength() {
		return len;
	}
	
	public EventType getType() {
		return type;
	}
	
	public boolean addEdit(UndoableEdit anEdit) {
		boolean result = super.addEdit(anEdit);
		
		if (anEdit instanceof AbstractDocument.DefaultDocumentEvent) {
			AbstractDocument.DefaultDocumentEvent edit = (AbstractDocument.DefaultDocumentEvent) anEdit;
			
			if (type != EventType.REMOVE) {
				// Inserts and changes grow the length by each added document event, so a run of
				// typing spans one combined range.
				len += edit.getLength();
			}
		}
		
		return result;
	}
}
