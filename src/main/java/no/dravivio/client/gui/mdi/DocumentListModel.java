package no.dravivio.client.gui.mdi;

import java.util.Vector;

import javax.swing.AbstractListModel;

import no.dravivio.client.gui.sdi.IDocument;

/**
 * List model of open documents in opening order; events are fired so the document list updates.
 */
public class DocumentListModel extends AbstractListModel {
    private Vector data = new Vector();

    public void add(IDocument document) {
        int size = data.size();
        data.add(document);

        fireIntervalAdded(this, size, size);
    }

    /**
     * Fires the removal event with the index found before removal; for a document not in the list
     * no event is fired.
     */
    public boolean remove(IDocument document) {
        int pos = data.indexOf(document);
        boolean result = data.remove(document);
        if (pos >= 0) {
            fireIntervalRemoved(this, pos, pos);
        }
        return result;
    }

    /**
     * Returns null for an index past the end rather than throwing.
     */
    public Object getElementAt(int index) {
        if (data.size() > index) {
            return data.get(index);
        }
        return null;
    }

    public int getSize() {
        return data.size();
    }

    /**
     * Fires a removal event for all rows, so a list showing the model is told about the removal.
     */
    public void removeAll() {
        int size = data.size();
        data.removeAllElements();
        if (size > 0) {
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    public int indexOf(IDocument document) {
        return data.indexOf(document);
    }
}
