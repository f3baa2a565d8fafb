/*
 * Keeps the DeviceType enum consistent with MessageTransportMode and PtpProfile. Unicast removes
 * choice 4 from its allowed values, multicast restores it, and the G8265_1 profile pins the value
 * to 1; each change is set back into the incoming list, announced via propertyValueChange, and
 * that list is returned.
 */
package no.dravivio.im.vines.device.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class DeviceTypeEnumRule extends AbstractDefaultRule {

	private static final String ATT_MESSAGETRANSPORTMODE = "MessageTransportMode";
	private static final String ATT_DEVICETYPE = "DeviceType";
	private static final String ATT_PTPPROFILE = "PtpProfile";

	public DeviceTypeEnumRule() {
		// evaluate also reads DeviceType from sourceAttributes, so the list must hold it beside
		// both source attributes.
		super(new String[] { ATT_MESSAGETRANSPORTMODE, ATT_PTPPROFILE },
				ATT_DEVICETYPE);
		setReturnSynchronousResult(false);
	}

	public AttributeList evaluate(Object sourceContext,
			AttributeList sourceAttributes, IContextProvider callback,
			Object userData) {
		AxxEnum mtmEnum = (AxxEnum) sourceAttributes
				.getValue(ATT_MESSAGETRANSPORTMODE);
		AxxEnum ptpEnum = (AxxEnum) sourceAttributes
				.getValue(ATT_PTPPROFILE);
		// Edits go to clones of the enum and its constraint and take effect only when set back
		// into the list.
		AxxEnum deviceEnum = (AxxEnum) ((AxxEnum) sourceAttributes
				.getValue(ATT_DEVICETYPE)).clone();
		AxxEnumConstraint cons = (AxxEnumConstraint) deviceEnum
				.getConstraint().clone();
		

		// Transport mode is matched by label, device type and profile by id, ignoring case; any
		// other mode leaves the constraint unchanged.
		if ("UNICAST".equalsIgnoreCase(mtmEnum.getLabel())) {
			if ("PTP_TCOC".equalsIgnoreCase(deviceEnum.getId()) && 
					"IEEE1588V2".equalsIgnoreCase(ptpEnum.getId()) ) {
				if(deviceEnum.getLabel().equals("ptp tcoc"))
					deviceEnum.setValue(2);
				sourceAttributes.set(ATT_DEVICETYPE, deviceEnum);
				propertyValueChange(sourceContext, deviceEnum, null, userData);
			}
			// The ptp tcoc device type (4) is not available in unicast mode
			if (cons.containsValue(4)) {
				cons.removeValue(4);
				deviceEnum.setDynamicConstraint(cons);
				sourceAttributes.set(ATT_DEVICETYPE, deviceEnum);
				propertyValueChange(sourceContext, deviceEnum, null, userData);
			}
		} else if ("MULTICAST".equalsIgnoreCase(mtmEnum.getLabel())) {
			if (!cons.containsValue(4)) {
				cons.addValue(4, "ptp tcoc",
						null, "PTP_TCOC");
				deviceEnum.setDynamicConstraint(cons);
				sourceAttributes.set(ATT_DEVICETYPE, deviceEnum);
				propertyValueChange(sourceContext, deviceEnum, null, userData);
			}
		}
		
		// Runs after the transport checks, so with G8265_1 the value ends as 1 even if set to 2
		// above; state is reported false for this profile, true otherwise.
		if ("G8265_1".equalsIgnoreCase(ptpEnum.getId())) {
			// In case of wrong settings allowed, correct now
			if (((Integer) deviceEnum.getValue()).intValue() != 1) {
				deviceEnum.setValue(1);
				sourceAttributes.set(ATT_DEVICETYPE, deviceEnum);
				propertyValueChange(sourceContext, deviceEnum, null, userData);
			}
			propertyStateChange(sourceContext, false, userData);
		} else {
			propertyStateChange(sourceContext, true, userData);
		}

		return sourceAttributes;
	}
}
