package no.dravivio.im.vines.shelf;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * This class is a rule that controls the auto negotiation admin mode from the
 * expected port interface. When no interface is expected the value is set to
 * not configured and disabled; otherwise the default value for the interface
 * type is applied.
 */

public class AutoNegotiationAdminModeRule extends AbstractDefaultRule {
	private static final String ATTR_EXPECTED_PORT_INTERFACE = "ExpectedPortInterface";
	private static final String ATTR_AUTO_NEGOTIATION_ADMIN_MODE = "AutoNegotiationAdminMode";
	/**
	 * Holds the last expected interface; a value of 0 means none has been seen yet.
	 */
	private AxxEnum lastExpIntf;
	// Key: Expected port interface, value: Default auto negotiation value
	// The auto neg value will be reset automatically each change of port
	// interface type

	private Map<Integer, Integer> defaultValueMap = new HashMap<Integer, Integer>();

	public AutoNegotiationAdminModeRule() {
		super(new String[] { ATTR_EXPECTED_PORT_INTERFACE }, ATTR_AUTO_NEGOTIATION_ADMIN_MODE);
		// Interface types listed here get their own default; any type not listed falls back to 2.
		defaultValueMap.put(5, 2);
		defaultValueMap.put(7, 2);
		defaultValueMap.put(8, 1);
		defaultValueMap.put(11, 2);
		defaultValueMap.put(10, 2);
		defaultValueMap.put(25, 2);
		defaultValueMap.put(26, 2);
		defaultValueMap.put(27, 2);
		defaultValueMap.put(30, 2);
		defaultValueMap.put(31, 2);
		defaultValueMap.put(32, 2);
		lastExpIntf = new AxxEnum();

	}

	/**
	 * Sets NOT_CONFIGURED when no port interface is expected, otherwise the
	 * default auto negotiation value for the expected port interface.
	 */
	@Override
	public AttributeList evaluate(final Object sourceContext, AttributeList sourceAttributes,
			IContextProvider contextProvider, Object userData) {
		// Check if we should call propertyStateChange (enable/disable) or
		// propertyValueChange or both
		boolean fire_events = false;
		boolean enable_state = true;
		// Get the expected port interface
		AxxEnum expIntf = (AxxEnum) sourceAttributes.getValue(ATTR_EXPECTED_PORT_INTERFACE);

		// Find the LANXSettings context the changes are sent to
		Object[] contexts = contextProvider.getContexts();
		Object destCtx = null;
		for (int i = 0; i < contexts.length; i++) {
			Object ctxId = contexts[i];
			MOID ctxMoid = contextProvider.getMOID(ctxId);
			// If no context has this class, destCtx stays null and events are still fired with a
			// null context.
			if (ctxMoid.getClassname().equals("no.dravivio.im.vines.ethernet.LANXSettings")) {
				destCtx = ctxId;
				break;
			}
		}

		// Get the autoneg value instance
		AxxEnum autoNegAdminMode = (AxxEnum) sourceAttributes.getValue(ATTR_AUTO_NEGOTIATION_ADMIN_MODE);

		AxxEnumConstraint autoNegAdminCon;

		// Clone value and constraint to do tests before setting changes
		autoNegAdminMode = (AxxEnum) autoNegAdminMode.clone();
		autoNegAdminCon = (AxxEnumConstraint) autoNegAdminMode.getConstraint().clone();
		autoNegAdminMode.setDynamicConstraint(autoNegAdminCon);

		// Interface 1 means nothing is expected: the mode is forced to 99 and disabled, and only
		// once, while the mode is not already 99.
		if (expIntf.value() == 1) { // No expected interface.
			if (autoNegAdminMode.value() != 99) {
				// Add NOT_CONFIGURED to the allowed values.
				// Need to disable item
				autoNegAdminCon.addValue(99, "not configured", "not configured");

				autoNegAdminMode.setValue(99);
				fire_events = true;
				enable_state = false; // Disable state
			}
		} else {
			int defaultValue = 2;
			if (this.defaultValueMap.containsKey(expIntf.value())) {
				defaultValue = this.defaultValueMap.get(expIntf.value());
			}

			// Leaving the not-configured state restores the interface default and, with
			// enable_state still true, enables the item.
			if (autoNegAdminMode.value() == 99) {
				// Need to enable item.
				// Remove NOT_CONFIGURED from the allowed values
				autoNegAdminCon.removeValue(99);
				// Set the default value
				autoNegAdminMode.setValue(defaultValue);
				fire_events = true;
			}

			// Must detect when expected port interface changes type.
			if (lastExpIntf.value() == 0) {
				// 0 is the initial value before any interface has been seen.
				// Then we are in initial state
				lastExpIntf = expIntf;
			} else {
				// Only a change of interface type resets the mode to its default; the same type
				// leaves a user-chosen value untouched. lastExpIntf is not updated while the
				// interface is 1.
				if (lastExpIntf.compareTo(expIntf) != 0) {
					// Interface is replaced by another type
					// Set preferred default auto neg value
					lastExpIntf = expIntf;
					autoNegAdminMode.setValue(defaultValue);
					fire_events = true;
				}
			}
		}

		// Value and state are sent together, so an enable or disable always comes with the value
		// that goes with it.
		if (fire_events) {
			// Change of enable state or property value
			propertyValueChange(destCtx, autoNegAdminMode, null, userData);
			propertyStateChange(destCtx, enable_state, userData);
		}
		return sourceAttributes;
	}

}
