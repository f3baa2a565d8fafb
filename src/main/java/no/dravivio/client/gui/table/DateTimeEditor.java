package no.dravivio.client.gui.table;

import no.dravivio.client.gui.renderers.DateTimeRenderer;

/**
 * Date and time cell of log tables; shows dates the way DateTimeRenderer formats them (editing
 * of dates is done by DateTimeEditor2).
 */
public class DateTimeEditor extends DateTimeRenderer {
}
