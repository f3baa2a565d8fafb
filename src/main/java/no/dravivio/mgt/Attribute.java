package no.dravivio.mgt;

import java.io.Serializable;

public class Attribute implements Serializable, Comparable {

	static final long serialVersionUID = -209004839180094366L;
	/**
	 * Attribute name.
	 */
	private String name;

	/**
	 * Attribute value. Should be immutable type.
	 */
	protected Object value;

	/**
	 * Constructs a new instance
	 */
	public Attribute(String name, Object value) {
		// Every constructor rejects a null name; the primitive ones pass through here.
		if (name == null) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		}
		this.name = name;
		this.value = value;
	}

	/**
	 * Constructs a new Attribute with a value of type boolean
	 */
	public Attribute(String name, boolean value) {
		this(name, new Boolean(value));
	}

	/**
	 * Constructs a new Attribute with a value of type byte
	 */
	public Attribute(String name, byte value) {
		this(name, new Byte(value));
	}

	/**
	 * Constructs a new Attribute with a value of type char
	 */
	public Attribute(String name, char value) {
		this(name, new Character(value));
	}

	/**
	 * Constructs a new Attribute with a value of type double
	 */
	public Attribute(String name, double value) {
		this(name, new Double(value));
	}

	/**
	 * Constructs a new Attribute with a value of type float
	 */
	public Attribute(String name, float value) {
		this(name, new Float(value));
	}

	/**
	 * Constructs a new Attribute with a value of type int
	 */
	public Attribute(String name, int value) {
		this(name, new Integer(value));
	}

	/**
	 * Constructs a new Attribute with a value of type long
	 */
	public Attribute(String name, long value) {
		this(name, new Long(value));
	}
    
	/**
	 * Constructs a new Attribute with a value of type short
	 */
	public Attribute(String name, short value) {
		this(name, new Short(value));
	}
    
	/**
	 * Gets the name of the Attribute.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value of the Attribute.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Gets the value of the Attribute as a boolean.
	 */
	public boolean getBooleanValue() {
		// Each typed getter throws a ClassCastException unless the value has exactly that wrapper
		// type; for example an Integer 1 fails getLongValue.
		return ((Boolean)value).booleanValue();
	}

	/**
	 * Gets the value of the Attribute as a byte.
	 */
	public byte getByteValue() {
		return ((Byte)value).byteValue();
	}

	/**
	 * Gets the value of the Attribute as a char.
	 */
	public char getCharValue() {
		return ((Character)value).charValue();
	}

	/**
	 * Gets the value of the Attribute as a double.
	 */
	public double getDoubleValue() {
		return ((Double)value).doubleValue();
	}

	/**
	 * Gets the value of the Attribute as a float.
	 */
	public float getFloatValue() {
		return ((Float)value).floatValue();
	}

	/**
	 * Gets the value of the Attribute as an int.
	 */
	public int getIntValue() {
		return ((Integer)value).intValue();
	}

	/**
	 * Gets the value of the Attribute as a long.
	 */
	public long getLongValue() {
		return ((Long)value).longValue();
	}

	/**
	 * Gets the value of the Attribute as a short.
	 */
	public short getShortValue() {
		return ((Short)value).shortValue();
	}


	/**
	 * Compares Attribute instances. Two instances are identically equal
	 * if they have equal names and values.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof Attribute)) return false;
		Attribute attr = (Attribute) object;
		if (value==null) {
			if (attr.getValue()==null) {
				return name.equals(attr.getName());
			} else {
				return false;
			}
		} else {
			return name.equals(attr.getName()) && value.equals(attr.getValue());
		}
	}

	/**
	 * Returns a hash code consistent with equals.
	 */
	public int hashCode() {
		return 31 * name.hashCode() + (value == null ? 0 : value.hashCode());
	}

	/**
	 * Returns a String representation of this Attribute instance.
	 */
	public String toString() {
		return "[Attribute:" + name + "," + value + "]";
	}

	/**
	 * Compare this Attribute with the given one according to the
     * Comparable.compareTo specification.
     *
     * This default implementation is primarily intended for automatic
     * sorting of objects with equal types. The method assumes that 
     * all other objects are performing the same compareTo.
     * 
     * @param o another Attribute instance
     * @return 0 if equal, a negative int if this Attribute is less than the 
     * given one, and a positive int if greater. If the argument is not
     * an Attribute, returns Integer.MIN_VALUE.
     */
	public int compareTo(Object o) {
		// A non-Attribute argument yields Integer.MIN_VALUE rather than an exception, and negating
		// that value overflows.
		int rc = Integer.MIN_VALUE;
		if (o instanceof Attribute) {
			Attribute thatAtt = (Attribute) o;
			rc = getName().compareTo(thatAtt.getName());
			if (0 == rc) {
				if (       getValue() instanceof Comparable 
					   && thatAtt.getValue() instanceof Comparable) {
					rc = ((Comparable) getValue()).compareTo(thatAtt.getValue());
				} else if (getValue() == null ? thatAtt.getValue() == null : getValue().equals(thatAtt.getValue())) {
					rc = 0;
				} else if (getValue() == null || thatAtt.getValue() == null) {
					// A null value sorts after any non-null value.
					rc = (getValue() == null) ? 1 : -1;
				} else { // equal names but different values. Non-deterministic return value.
					// Two distinct values that cannot be ordered return -1 in both directions, so
					// the order is inconsistent and sorts may give unstable results.
					rc = -1;
				}
			}
		}
		return rc;
	}
}
