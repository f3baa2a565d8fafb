/*
 * Radio button node. On commit it writes NtpEnable as 2 and then sets Time to this client's
 * current clock; fetch loads the Time constraint and the current NtpEnable value.
 */
package no.dravivio.client.gui.forms.nodes;

import java.util.Date;
import java.util.Map;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;

public class WsTimeRadiobutton extends ParagraphRadioButton {
	private Logger logger = Logger.getLogger();

	private final String ATT_TIME = "Time";
	private final String ATT_NTP_ENABLE = "NtpEnable";

	public WsTimeRadiobutton() {
		super();
	}

	/**
	 * Writes nothing when getCommit() is false and always returns true. NtpEnable is written
	 * before Time, and each write logs its own failure, so a failed first write does not stop the
	 * second.
	 */
	public boolean commit(AxxFormModel model) throws Exception {
		if (getCommit()) {
			try {
				long time = System.currentTimeMillis();
				Date date = new Date(time);

				setAttribute(ATT_NTP_ENABLE, 2);
				setAttribute(ATT_TIME, date);
			} catch (Exception ex) {
				logger.error("Could not save attribute " + ATT_TIME, ex);
			}
		}

		return true;
	}

	private void setAttribute(String attributeName, Object value) {
		try {
			MgtUtil.getInstance().setAttribute(getMOID(), attributeName, value);
		} catch (Exception ex) {
			logger.error("Could not save attribute " + attributeName, ex);
		}
	}

	/**
	 * The constraint of the Time attribute becomes this node's constraint, or null if the map
	 * lacks it. Errors are logged and true is still returned.
	 */
	public boolean fetch(AxxFormModel model) throws Exception {
		try {
			Map<String, PropertyConstraint> constraints = MgtUtil.getInstance().getConstraints(getMOID());
			PropertyConstraint pc = constraints.get(ATT_TIME);
			setPropertyConstraint(pc);

			setProperty(ATT_NTP_ENABLE, MgtUtil.getInstance().getAttribute(getMOID(), ATT_NTP_ENABLE));
		} catch (Exception ex) {
			logger.error("Could not get attribute " + ATT_NTP_ENABLE, ex);
		}

		return true;
	}
}
