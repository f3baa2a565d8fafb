package no.dravivio.common.as;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The methods of a set of interfaces, found by name and parameter types.
 */
public class MethodMap {

    private final Map<String, Method> methods = new HashMap<String, Method>();

    /** Adds the public methods of the classes. */
    public void addAll(Class[] classes) {
        for (int i = 0; i < classes.length; i++) {
            Method[] ms = classes[i].getMethods();
            for (int j = 0; j < ms.length; j++) {
                // The key is the name plus the parameter class names, so overloads get separate
                // entries. A later class with the same signature replaces the method of an earlier
                // one.
                methods.put(key(ms[j].getName(), ms[j].getParameterTypes()), ms[j]);
            }
        }
    }

    /**
     * @return the method with the name and parameter types
     * @throws IllegalArgumentException if no added class has it
     */
    public Method getMethod(String name, Class[] sig) {
        // A null signature is looked up as a method with no parameters.
        Method m = methods.get(key(name, sig == null ? new Class[0] : sig));
        if (m == null) {
            throw new IllegalArgumentException("No method " + name + Arrays.asList(sig));
        }
        return m;
    }

    private static String key(String name, Class[] sig) {
        StringBuffer sb = new StringBuffer(name);
        for (int i = 0; i < sig.length; i++) {
            // Example: foo(String, int) gives the key "foo,java.lang.String,int".
            sb.append(',').append(sig[i].getName());
        }
        return sb.toString();
    }
}
