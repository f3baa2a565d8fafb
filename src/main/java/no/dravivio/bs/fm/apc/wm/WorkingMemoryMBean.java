package no.dravivio.bs.fm.apc.wm;

import java.util.List;

import no.dravivio.bs.fm.SeverityInfo;
import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;

/**
 * The working memory of an alarm processing circuit: the current alarms, by sequence number.
 */
public interface WorkingMemoryMBean {

	/** Update ids for update: write only the synchronized flag of the alarm. */
	public static final String[] SYNCH_UPDATE = { "Synch" };

	public boolean add(AlarmNotification alarm);

	public boolean remove(long seqNum);

	/**
	 * The ids choose which parts of the alarm are written; SYNCH_UPDATE writes only its
	 * synchronized flag.
	 */
	public void update(String[] ids, AlarmNotification alarm);

	public AlarmNotification query(long seqNum);

	public List<AlarmNotification> queryAlarmPoint(MOID m, String alarmId);

	public List<AlarmNotification> queryManagedElement(MOID meMoid);

	/**
	 * The filter chooses which alarms the iterator returns.
	 */
	public AxxIterator iterator(NotExprFilter filter);

	public Severity getMostSevereAlarm(NotExprFilter filter);

	public SeverityInfo getSeverityInfo(MOID me);
}
