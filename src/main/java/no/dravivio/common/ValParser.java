package no.dravivio.common;

/**
 * Makes a value of a type from its text.
 */
public class ValParser {

    /**
     * @param type name of a primitive type or class; a class other than the wrappers
     *        needs a constructor taking a String (see Convertable)
     */
    public static Object parse(String value, String type) {
        if (type.equals("int") || type.equals("java.lang.Integer")) {
            // Numbers and booleans are trimmed; a String is returned as given.
            return Integer.valueOf(value.trim());
        } else if (type.equals("long") || type.equals("java.lang.Long")) {
            return Long.valueOf(value.trim());
        } else if (type.equals("boolean") || type.equals("java.lang.Boolean")) {
            // Never fails: anything but "true", in any case, gives false.
            return Boolean.valueOf(value.trim());
        } else if (type.equals("double") || type.equals("java.lang.Double")) {
            return Double.valueOf(value.trim());
        } else if (type.equals("float") || type.equals("java.lang.Float")) {
            return Float.valueOf(value.trim());
        } else if (type.equals("short") || type.equals("java.lang.Short")) {
            return Short.valueOf(value.trim());
        } else if (type.equals("byte") || type.equals("java.lang.Byte")) {
            return Byte.valueOf(value.trim());
        } else if (type.equals("java.lang.String")) {
            // Only the full name matches; plain "String" falls through to Class.forName.
            return value;
        }
        try {
            // Any other type needs a public constructor taking a String; every failure becomes an
            // IllegalArgumentException.
            return Class.forName(type).getConstructor(String.class).newInstance(value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to make a " + type + " of '" + value + "': " + e);
        }
    }
}
