package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * A row of a table was added (event 0), deleted (1) or edited (2). The table is the source.
 */
public class TableAlteredNotification extends Notification {
    static final long serialVersionUID = -1187632017285190623L;

    public static final int ROW_ADDED = 0;
    public static final int ROW_DELETED = 1;
    public static final int ROW_EDITED = 2;

    private MOID row;
    /**
     * Expected to be ROW_ADDED, ROW_DELETED or ROW_EDITED, but any other int is kept as given.
     */
    private int event;

    public TableAlteredNotification(MOID table, MOID row, int event, long seq) {
        super(NotificationType.NT_TABLE_ALTERED, table, seq);
        this.row = row;
        this.event = event;
    }

    public MOID getTable() {
        // The constructor stores the table as the source, and this cast relies on that.
        return (MOID) getSource();
    }

    public MOID getRow() {
        return row;
    }

    public int getEvent() {
        return event;
    }
}
