package no.dravivio.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Context variables from several named providers: "name.id" is looked up as "id" in
 * the provider added under name.
 */
public class ContextStore implements IContextProvider {

    private Map<String, IContextProvider> contexts = new HashMap<String, IContextProvider>();

    public void addContext(String name, IContextProvider context) {
        contexts.put(name, context);
    }

    public String getContext(String id) {
        // Splits at the first dot, so "a.b.c" looks up "b.c" in provider a. An id without a dot
        // gives null.
        int dot = id.indexOf('.');
        if (dot < 0) {
            return null;
        }
        IContextProvider c = contexts.get(id.substring(0, dot));
        return c == null ? null : c.getContext(id.substring(dot + 1));
    }
}
