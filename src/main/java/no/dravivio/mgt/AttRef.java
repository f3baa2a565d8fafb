/*
 * Wraps a MOID as a reference to an attribute. Equality and hashing are delegated to the MOID; a
 * null MOID hashes to 0 and equals only another null reference.
 */
package no.dravivio.mgt;

import java.io.Serializable;

import no.dravivio.common.Convertable;

/**
 * Attribute reference.
 */
public class AttRef implements Serializable, Convertable {
	static final long serialVersionUID = -5213388307615865343L;
	private MOID moid;

	public AttRef() {
	}

	public AttRef(MOID moid) {
		this();
		setMoid(moid);
	}

	public AttRef(String moid) {
		this();
		// The string is turned into a MOID by MOID.createMOID.
		MOID attRefMOID = MOID.createMOID(moid);
		setMoid(attRefMOID);
	}

	public MOID getMoid() {
		return moid;
	}

	public void setMoid(MOID moid) {
		this.moid = moid;
	}

	/**
	 * With a null moid this gives "no.dravivio.mgt.AttRef[moid=]".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName()).append("[moid=");
		if (moid != null) {
			sb.append(moid.toString());
		}
		sb.append("]");
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if (obj instanceof AttRef) {
			if (moid != null) {
				return moid.equals(((AttRef) obj).moid);
			} else if (moid == null) {
				return ((AttRef) obj).moid == null;
			}
		}
		return false;
	}
	
	public int hashCode() {
		if (moid != null) {
			return moid.hashCode();
		} else {
			return 0;
		}
	}

	/**
	 * A null input or a MOID input gives a new reference; any other type returns null.
	 */
	public Object createValue(Object value) {
		AttRef ref = null;
		if (value == null || value instanceof MOID) {
			ref = new AttRef((MOID) value);
		}
		return ref;
	}
	
}
