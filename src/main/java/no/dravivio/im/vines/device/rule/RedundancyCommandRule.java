/*
 * Derives the Command enum from SystemOperMode, returning a new list holding only Command, or an
 * empty list when the mapped command equals the current one.
 */
package no.dravivio.im.vines.device.rule;

import javax.swing.JOptionPane;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Rule on Command and SystemOperMode. When SystemOperMode changes, change
 * Command automatically.
 */
public class RedundancyCommandRule extends AbstractDefaultRule {

	private static final String ATTR_SYS_MODE = "SystemOperMode";
	private static final String ATTR_COMMAND = "Command";
	/**
	 * Last Command value seen on a change; starting at -1 makes the first change from a nonzero
	 * command warn.
	 */
	private int m_iCurrentValue = -1;

	/**
	 * Constructor. Need dependant attribute names.
	 */
	public RedundancyCommandRule() {
		super(new String[] { ATTR_SYS_MODE }, ATTR_COMMAND);
	}

	/**
	 * Maps the system operation mode to the matching command value.
	 */
	public AttributeList evaluate(final Object sourceContext,
			final AttributeList sourceAttributes,
			final IContextProvider callback, Object userData) {
		AttributeList result = new AttributeList();

		AxxEnum modeVal = (AxxEnum) sourceAttributes
				.getValue(getSourceAttributeNames()[0]);
		AxxEnum commVal = (AxxEnum) sourceAttributes
				.getValue(getDestinationAttributeName());
		AxxEnum newCommVal = null;

		// Only modes 1, 2 and 4 map to command ids; other modes keep commVal, so the result stays
		// empty.
		switch (modeVal.value()) {
		case 1:
			newCommVal = changeEnumId(commVal,
					"REDUNDANCY_COMMAND_REDUNDANT");
			break;
		case 2:
			newCommVal = changeEnumId(commVal,
					"REDUNDANCY_COMMAND_SIMPLEX");
			break;
		case 4:
			newCommVal = changeEnumId(commVal,
					"REDUNDANCY_COMMAND_FORCED");
			break;
		default:
			// Don't modify commVal in any other case
			newCommVal = commVal;
			break;
		}

		if (!commVal.equals(newCommVal)) {
			// Warns only for a nonzero command differing from the remembered value: current 3 with
			// remembered -1 warns and stores 3, and a later change from 3 stays silent. The modal
			// dialog blocks evaluation until closed.
			if (commVal.value() != 0) {
				if (m_iCurrentValue != commVal.value()) {
					m_iCurrentValue = commVal.value();
					JOptionPane
							.showMessageDialog(
									null,
									"Do not implement a second SC switch within 5 minutes of the first,\n"
											+ "to allow the standby SC to stabilise and resynchronise its databases.",
									"Warning", JOptionPane.WARNING_MESSAGE);
				}
			}
			m_iCurrentValue = commVal.value();
			result.set(getDestinationAttributeName(), newCommVal);
		}
		return result;
	}
}
