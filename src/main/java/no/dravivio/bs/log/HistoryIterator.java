/*
 * Builds one iterator over the history of every MBean found by querying the ManagementServer with
 * a "no.dravivio.im.Alarms" MOID, optionally narrowed by the RID filter. A history operation
 * chosen from the notification type is invoked on each of those MBeans, and each returned iterator
 * is added to a chain. next_n pulls batches from the chain and keeps only the notifications that
 * the same filter accepts. An MBean whose call fails is logged and skipped.
 */
package no.dravivio.bs.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.RIDFilter;

import org.apache.log4j.Category;

/**
 * Iterate through the history of all alarm log services on the platform.
 *
 * Uses a ChainedAxxIterator to do this.
 *
 */
public class HistoryIterator extends AbstractAxxIterator {

	private Category cat = Category.getInstance("bs.log.HistoryIterator");

	private ChainedAxxIterator chain = null;

	private ManagementServer server;  //for calling/querying MBeans

	private RIDFilter query;

	HistoryIterator() {
		init(null, -1);
	}

	public HistoryIterator(RIDFilter query, int notifType) {
		init(query, notifType);
	}

	private void init(RIDFilter query, int notifType) {

		String beanCommand = "getHistory";

		// Any other type, including the -1 passed by the package-private constructor, keeps the
		// generic "getHistory" operation.
		switch(notifType) {
		case NotificationType.NT_PROTECTION_SWITCH:
			beanCommand = "getProtectionSwitchHistory";
			break;
		case NotificationType.NT_ALARM:
			beanCommand = "getAlarmHistory";
			break;
		case NotificationType.NT_EVENT:
			beanCommand = "getEventHistory";
			break;
		}

		this.query = query;
		// First query to determine all log services and then invoke the history command on each
		ServiceLocator loc = ServiceLocator.getInstance();
		server = (ManagementServer) loc.lookup("ManagementServer", false);
		chain = new ChainedAxxIterator();
		if (server != null) {
			MOID moid = new MOID("no.dravivio.im.Alarms", null, (RID)null);
			MOIDList moidList = server.queryMBeans(moid);
			// The filter is used twice: here to pick which MBeans are asked for their history, and
			// later in next_n to drop individual notifications.
			if (query != null) {
				moidList = query.match(moidList);
			}
			// If the server is missing or this list is null, no iterators are added to the chain.
			if (moidList == null) {
				cat.fatal("Alarms not installed");
			} else {
				Object[] args = new Object[0];
				String[] sigs = new String[0];
				Iterator iter = moidList.iterator();
				while (iter.hasNext()) {
					MOID imoid = (MOID)iter.next();
					try {
						chain.add((AxxIterator)server.invoke(imoid, beanCommand, args, sigs));
					} catch (OperationException e) {
						cat.error("Exception in HistoryIterator contructor: ", e);
					} catch (MBeanException e) {
						cat.error("Exception in HistoryIterator contructor: ", e);
					}
				}
			}
		} else {
			cat.fatal("Could not connect to ManagementServer");
		}
	}

	public Object[] next_n(int n) {
		List retlist = new ArrayList();
		int num = 0;

		// Each round asks the chain only for the number still missing, because rejected
		// notifications do not count. For example, with n = 10 and a first batch giving 7 matches,
		// the next call asks for 3.
		while (chain.hasNext() && num < n) {
			int max_needed = n-num;
			Object[] objs = chain.next_n(max_needed);
			// The i < max_needed bound ignores any extra objects in a batch larger than requested.
			for (int i = 0; objs != null && i < max_needed && i < objs.length; i++) {
				Notification notif = (Notification)objs[i];
				if (query == null || query.match(notif)) {
					retlist.add(notif);
					num++;
				}
			}
		}
		return retlist.toArray();
	}

	public boolean hasNext() {
		return chain.hasNext();
	}

	/**
	 * The size cannot be known in advance because filtering happens while iterating.
	 */
	public int size() {
		return -1;
	}

	public void close() {
		chain.close();
	}

	public int getPreferredBatchSize() {
		return chain.getPreferredBatchSize();
	}

}
