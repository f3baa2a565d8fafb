/*
 * An int-backed enumeration value: the number is kept here, while AbstractEnum looks up its label,
 * description and id among the constraint's entries. A value is built from a number, a constraint
 * id, a constraint object, or a one-off constraint that create parses from text.
 */
package no.dravivio.common.val;

import no.dravivio.common.config.ContId;

/**
 * An int value with a label from an {@link AxxEnumConstraint}.
 */
public class AxxEnum extends AbstractEnum {

    private static final long serialVersionUID = 1L;

    private int value;

    public AxxEnum() {
    }

    public AxxEnum(int value) {
        this.value = value;
    }

    public AxxEnum(int value, AxxEnumConstraint constraint) {
        this.value = value;
        setDynamicConstraint(constraint);
    }

    public AxxEnum(int value, String constraintId) {
        this(value, constraintId, null);
    }

    public AxxEnum(int value, String constraintId, ContId containerId) {
        super(constraintId, containerId);
        this.value = value;
    }

    /**
     * A value of the constraint, set to the constraint's default.
     */
    public AxxEnum(String constraintId) {
        this(constraintId, null);
    }

    public AxxEnum(String constraintId, ContId containerId) {
        super(constraintId, containerId);
        AxxValueConstraint c = getConstraint();
        if (c != null) {
            // The cast needs the constraint's default to be an AxxEnum, and with no constraint the
            // value stays 0.
            value = ((AxxEnum) c.getDefaultValue()).value;
        }
    }

    /**
     * Creates a value with its own constraint, given as "label(value)[description]|..."
     * (e.g. "debug(0)|info(1)"), and a description of the value.
     */
    public static AxxEnum create(int value, String constraint, String description) {
        AxxEnumConstraint c = new AxxEnumConstraint(null);
        for (String item : constraint.split("\\|")) {
            // p is the last '(' before any '[', so parentheses inside a description are ignored;
            // for "warn(2)[level (high)]", p is 4, the label is "warn", the value 2 and the
            // description "level (high)".
            int p = item.lastIndexOf('(', item.indexOf('[') < 0 ? item.length() : item.indexOf('['));
            int b = item.indexOf('[', p);
            String desc = b < 0 ? null : item.substring(b + 1, item.indexOf(']', b));
            // An empty "[]" gives a null description, and a repeated number keeps its first
            // position but takes the later label.
            c.addValue(Integer.parseInt(item.substring(p + 1, item.indexOf(')', p)).trim()),
                    item.substring(0, p), desc == null || desc.length() == 0 ? null : desc);
        }
        AxxEnum e = new AxxEnum(value, c);
        e.setDescription(description);
        return e;
    }

    public int value() {
        return value;
    }

    public Object getValue() {
        return Integer.valueOf(value);
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Sets the value from its label or number.
     * @throws NumberFormatException if it is neither
     */
    public void setValue(String value) {
        AxxValueConstraint c = getConstraint();
        AbstractEnumConstraint.Entry e = c instanceof AbstractEnumConstraint ? ((AbstractEnumConstraint) c).findLabel(value) : null;
        // A label match is tried before the number, so a label "1" on value 5 makes "1" set 5.
        // Only the number parse trims spaces.
        this.value = e != null ? ((Integer) e.value).intValue() : Integer.parseInt(value.trim());
    }

    public String getLabel() {
        // A null label becomes the text "null".
        return String.valueOf(super.getLabel());
    }

    protected void setEntryValue(Object value) {
        // Called by selectLabel with an entry value, which addValue stores as an Integer.
        this.value = ((Integer) value).intValue();
    }
}
