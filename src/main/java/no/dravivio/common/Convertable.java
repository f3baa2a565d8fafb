package no.dravivio.common;

/**
 * A value type that makes values of its own type from other objects (such as text),
 * so values of different types can be compared.
 */
public interface Convertable {

    /**
     * @return a value of this type made from the given object, or null if it can not be made
     */
    public Object createValue(Object value);
}
