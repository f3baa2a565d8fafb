package no.dravivio.client.appl.nl;

import no.dravivio.mgt.MOIDList;

/**
 * Alarm actions by notification id; return ERROR or OK.
 */
public interface IAlarmOperations {

	public static final int ERROR = 0;
	public static final int OK = 1;

	public int ackAlarms(long[] notIds);

	public int removeAlarms(long[] notIds);

	public int commentAlarms(long[] notIds, String comment);

	/**
	 * Set NE scope filter
	 * @param filter The filter
	 */
	public void setNeScope(MOIDList filter);

}
