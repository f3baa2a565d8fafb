package no.dravivio.mgt.notification.filter;

import java.util.Iterator;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;

/**
 * A filter for notifications caused by objects with a given RID
 */
public class RIDFilter implements NotificationFilter
{
	static final long serialVersionUID = -9142750808618609847L;

	private RID rid = null;

	/**
	 * Construct a new RIDFilter object that will match objects having a specific RID
	 *
	 * @param rid the RID to check for
	 */
	public RIDFilter(RID rid)
	{
		// Rejecting null up front keeps both match methods free of null checks on the filter's
		// RID.
		if (rid == null)
		{
			throw new IllegalArgumentException("RID cannot be null");
		}
		this.rid = rid;
	}

	/**
	 * Checks the RID on a specified MOIDList and returns a sub-set with only the items
	 * having the matching RID
	 *
	 * @param lst the list to check in
	 * @return the matches, an empty list if there are no matches
	 */
	public MOIDList match(MOIDList lst)
	{
		// Matches are collected into a fresh list, so the input list is never changed; an empty or
		// unmatched input gives an empty list.
		final MOIDList retval = new MOIDList();

		for (Iterator iter = lst.iterator(); iter.hasNext();)
		{
			MOID moid = (MOID) iter.next();
			// The call is made on the MOID's RID, so a MOID without one throws here rather than
			// failing to match; the filter's own RID is never null.
			if (moid.getResourceId().equals(rid))
			{
				retval.add(moid);
			}
		}
		return retval;
	}

	/**
	 * Checks the RID of the source of a notification.
	 *
	 * @param notif the notification to check
	 * @return true if the source of the notification has the matching RID
	 */
	public boolean match(Notification notif)
	{
		// instanceof is false for a null source, so the null branch below is never reached.
		if (notif.getSource() instanceof MOID )
		{
			MOID notifMoid = (MOID) notif.getSource();
			if (notifMoid != null)
			{
				return notifMoid.getResourceId().equals(rid);
			}
			else {
				return false;
			}
		}
		else {
		    return false;
		}
	}
}
