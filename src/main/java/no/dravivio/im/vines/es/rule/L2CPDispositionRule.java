/*
 * Keeps the Disposition choices of the rows from offering both forward-unchanged (5) and tunnel
 * (4) once either is in use. evaluate scans the rows from the context provider. When a row holds
 * one of the two values, removeValues drops the other value from a copy of each row's enum and
 * records the row's prior enum by its Id. When no row holds either value any more,
 * restoreOriginalValues pushes the recorded enums back, each carrying its row's current value. The
 * originalValues map and the valuesReduced flag are instance state shared between calls.
 */
package no.dravivio.im.vines.es.rule;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.OrderedMap;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class L2CPDispositionRule extends AbstractDefaultRule {
    /**
     * Codes compared against AxxEnum.value(); NONE means neither reserved value was found.
     */
    private int NONE = -1;
    private int FWD_UNCHANGED = 5;
    private int TUNNEL = 4;
	private static final String DISPOSITION = "Disposition";

	/**
	 * Prior enums keyed by row MOID. removeValues fills it and restoreOriginalValues reads it; an
	 * entry is overwritten on each later reduction of that row and no code here removes entries.
	 */
	private Map<MOID, AxxEnum> originalValues = new HashMap<MOID, AxxEnum>();

	/**
	 * True from a reduction until an evaluate finds neither reserved value and runs the restore.
	 */
	boolean valuesReduced = false;

	/**
	 * Constructor
	 */
	public L2CPDispositionRule() {
		super(new String[] { DISPOSITION }, DISPOSITION);
		setReturnSynchronousResult(false);
	}

	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public AttributeList evaluate(Object sourceContext, AttributeList withAttributeList, IContextProvider callback, Object userData) {
		int reservedValue = NONE;

		Object[] contexts = callback.getContexts();
		// The loop stops at the first row holding either value, so for rows holding 3, 4 and 5 in
		// that order TUNNEL (4) is reserved and the later 5 is not looked at.
		for (int i = 0; i < contexts.length && reservedValue == NONE; i++) {
			@SuppressWarnings("unchecked")
			OrderedMap<String, Object> next = (OrderedMap<String, Object>) contexts[i];

			AxxEnum disposition = (AxxEnum) next.get(DISPOSITION);

			// FWD_UNCHANGED and TUNNEL exclude each other; the first one found is reserved
			if (disposition != null) {
				if (disposition.value() == FWD_UNCHANGED) {
					reservedValue = FWD_UNCHANGED;
				} else if(disposition.value() == TUNNEL) {
					reservedValue = TUNNEL;
				}
			}
		}

		if (reservedValue != NONE) {
			
			// Picks the opposite of the reserved value: reserving 5 removes 4, and reserving 4
			// removes 5.
			int toRemove = (reservedValue == FWD_UNCHANGED) ? TUNNEL : FWD_UNCHANGED;
			
			removeValues(toRemove, sourceContext, callback);
			// Set after every reduction pass, even one where no row held the value to remove.
			valuesReduced = true;
		}
		else {
			if (valuesReduced) {
				synchronized (DISPOSITION) {
					// The flag is tested again inside the lock so that only the thread that clears
					// it runs the restore.
					if (valuesReduced) {
						valuesReduced = false;
						restoreOriginalValues(sourceContext, callback);
					}
				}
			}
		}

		// The result is always an empty list; the changes reach the rows through
		// propertyValueChange.
		return new AttributeList();
	}
	
	private void removeValues(int dispositionToRemove, Object sourceContext, IContextProvider callback) {
		
		Object[] contexts = callback.getContexts();
		for (int i = 0; i < contexts.length; i++) {
			@SuppressWarnings("unchecked")
			OrderedMap<String, Object> next = (OrderedMap<String, Object>) contexts[i];
			AxxEnum disposition = (AxxEnum) next.get(DISPOSITION);
			if (disposition != null) {
				AxxEnum newDisposition = (AxxEnum)disposition.clone();
				// removeValue edits the dynamic constraint of this copy, built from a clone of the
				// row's constraint, not the constraint of the enum the row still holds.
				newDisposition.setDynamicConstraint((AxxValueConstraint)disposition.getConstraint().clone());
				newDisposition.setValue(disposition.value());
				
				// Only rows that actually lost the value are recorded and sent a change.
				if (removeValue(newDisposition , dispositionToRemove)) {
					// Store original value for later reference.
					originalValues.put((MOID) next.get("Id"), (AxxEnum) disposition.clone());
					this.propertyValueChange(next, newDisposition, null, null);
				}
			}
		}
	}

	private void restoreOriginalValues(Object sourceContext, IContextProvider callback) {
		Object[] contexts = callback.getContexts();
		for (int i = 0; i < contexts.length; i++) {
			@SuppressWarnings("unchecked")
			OrderedMap<String, Object> next = (OrderedMap<String, Object>) contexts[i];
			// The id is only read, so the row map keeps "Id" for later reductions and restores.
			MOID next_id = (MOID) next.get("Id");
			AxxEnum currentDisposition = (AxxEnum) next.get(DISPOSITION);
			AxxEnum originalDisposition = originalValues.get(next_id);
			// Rows with no recorded enum, or no Disposition, are left as they are.
			if (originalDisposition != null && currentDisposition != null) {
				// The recorded enum takes the row's current value, so the user's present choice
				// survives while the full list of choices returns.
				originalDisposition.setValue(currentDisposition.value());
				this.propertyValueChange(next, originalDisposition, null, null);
			}
		}

	}

		
	/**
	 * Removes ONE value from a Enum constraint, if possible.
	 * @param enumVal The enum to manipulate.
	 * @param intVal The value to remove.
	 * @return True or false. True if the value was actually found and removed.
	 */
	private boolean removeValue(AxxEnum enumVal, int intVal) {
		// The result is true only when intVal was in the dynamic constraint. For example, removing
		// 4 from {3, 4, 5} leaves {3, 5} and returns true, and removing 4 again returns false.
		boolean isChanged = false;
		
		AxxEnumConstraint enumConstr = (AxxEnumConstraint)enumVal.getDynamicConstraint();
		if (enumConstr.containsValue(intVal)) {
			enumConstr.removeValue(intVal);
			isChanged = true;
		}
		return isChanged;
	}
}
