/*
 * Immutable record of a text area's selection start and end and its horizontal and vertical scroll
 * bar values; MDIWindow.setDocument stores one on each document it leaves and restores it when
 * that document returns.
 */
package no.dravivio.client.gui.mdi;

public class DocumentInfo {
    private final int start;
    private final int end;
    private final int horizontal;
    private final int vertical;

    public DocumentInfo(int start, int end, int horizontal, int vertical) {
        this.start = start;
        this.end = end;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public int getSelectionStart() {
        return start;
    }

    public int getSelectionEnd() {
        return end;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getVertical() {
        return vertical;
    }
}
