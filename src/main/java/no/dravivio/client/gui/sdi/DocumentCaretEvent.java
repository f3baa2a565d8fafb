/*
 * Caret event that reports one offset as both dot and mark, so it always describes an empty
 * selection at that position.
 */
package no.dravivio.client.gui.sdi;

import javax.swing.event.CaretEvent;

public class DocumentCaretEvent extends CaretEvent {
    private int offset;

    public DocumentCaretEvent(Object source, int offset) {
        super(source);
        this.offset = offset;

    }

    public int getDot() {
        return offset;
    }

    public int getMark() {
        return offset;
    }
}
