package no.dravivio.im.common.wfm.oldimpl;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * A persistent attribute will synchronize its value against a property
 * within the managed object. Each call to {@link #setValue(Object)} writes
 * the value straight to the MBean; the value held before the first change
 * is kept so that it can be rolled back.
 * 
 */
public class PersistentAttribute extends IMAttribute {
	
	/**
	 * Holds the value read before the first change, or null once no change is pending; null also
	 * means nothing to roll back.
	 */
	private Object originalValue = null;

	public PersistentAttribute (
		String name, Object context, String group, MOID mbean, String property) {
		super(name, context, group, mbean, property);
	}
	
	public boolean isDirty() {
		return false;
	}
	
	/**
	 * Writes the property on the MBean at once; any failure is logged and rethrown unchecked.
	 */
	private void commit (Object value) {
		ManagementServer server = getManagementServer();
		String imAttName = getLabel();			// Name of _property to commit
		MOID	moid = getMOID();
		try {
			Attribute	att = new Attribute(imAttName,value);
			server.setAttribute(moid, att);
		} catch (Exception e) {
			String msg = "Could not set attribute: " + imAttName;
			log.error(msg,e);
			throw new RuntimeException(msg,e);
		}
	}

	public boolean isCommitted() {
		return originalValue != null;
	}
	/**
	 * Rollback will set old value if possible and then rollback.
	 */
	public void rollback(IStatusFeedback fb) {
		// Restores the captured value through the superclass path and commits it with the given
		// feedback.
		if (originalValue != null) {
			super.setValue(originalValue);
			super.commit(fb);
		}
	}
	
	public void setValue(Object data) {
		// Only the first change captures the prior value, so repeated sets still roll back to the
		// value before them all.
		if (originalValue == null) {
			originalValue = super.getValue();
		}
		commit(data);
		// Setting the value back to the original clears the pending change, so isCommitted then
		// reports false.
		if(originalValue != null && originalValue.equals(data)) {
			originalValue = null;
		}
	}
}
