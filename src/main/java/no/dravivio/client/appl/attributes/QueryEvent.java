package no.dravivio.client.appl.attributes;

import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.common.HistoryEvent;
import no.dravivio.common.IHistoryReceiver;
import no.dravivio.mgt.MOID;

/**
 * The QueryEvent stores all the query, table and browser information.
 */
public class QueryEvent extends HistoryEvent
{
	/** The AxxTableProvider instance for this query event */
	public ITableProvider provider;
	/** The query */
	public String query;
	/** The group by */
	public String groupBy;
	/** The view mode */
	public String mode;
	/** The page */
	public int page;
	/** Whether the query refers to a table */
	public boolean isTable;
	/** The horizontal scroll bar position */
	public int hScrollBarPos;
	/** The vertical scroll bar position */
	public int vScrollBarPos;
	
	/**
	 * Creates a new QueryEvent instance.
	 *
	 * @param receiver  The IHistoryReceiver instance that will receiver
	 * 		this event.
	 * @param provider  The provider for this event.
	 * @param query  The query.
	 * @param groupBy  The group by attribute.
	 * @param isTable  Whether the query refers to a table.
	 */
	public QueryEvent(IHistoryReceiver receiver, ITableProvider provider,
			String query, String groupBy, boolean isTable)
	{
		super(receiver, query);

		this.provider = provider;
		this.query = query;
		this.groupBy = groupBy;
		this.isTable = isTable;

		// For a MOID query, the history object becomes the short class name, e.g. "a.b.Port" gives
		// "Port"; a name without a dot is kept whole.
		if (MOID.isMOID(query) == true) {
			MOID moid = MOID.createMOID(query);
			String className = moid.getClassname();

			// lastIndexOf returns -1 when there is no dot, so adding 1 starts at index 0.
			className = className.substring(className.lastIndexOf('.') + 1);
			setObject(className);
		}
	}

	/**
	 * Sets the properties for this query event.
	 *
	 * @param mode  If this is "selected" show selected view.
	 * @param page  The current page. 
	 * @param hScrollBarPos  The position of the horizontal scroll bar.
	 * @param vScrollBarPos  The position of the vertical scroll bar.
	 */
	public void setProperties(String mode, int page, int hScrollBarPos,
			int vScrollBarPos)
	{
		this.mode = mode;
		this.page = page;
		this.hScrollBarPos = hScrollBarPos;
		this.vScrollBarPos = vScrollBarPos;
	}

}
