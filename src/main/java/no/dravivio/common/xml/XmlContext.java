package no.dravivio.common.xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Values shared by the tag handlers while a document is parsed. Each key has its own
 * stack: push/pop/peek work on it, get/set read and replace its top value.
 */
public class XmlContext {

    /**
     * A missing key and an empty stack read the same.
     */
    private final Map<String, LinkedList<Object>> stacks = new HashMap<String, LinkedList<Object>>();

    private LinkedList<Object> stack(String key) {
        // Creates the stack on first use; peek and isEmpty look without creating one.
        LinkedList<Object> stack = stacks.get(key);
        if (stack == null) {
            stack = new LinkedList<Object>();
            stacks.put(key, stack);
        }
        return stack;
    }

    /** Pushes a value, null included, on the stack of the key. */
    public void push(String key, Object value) {
        stack(key).addFirst(value);
    }

    /** Pushes the value, or the default value if the value is null. */
    public void push(String key, Object value, Object defaultValue) {
        // Null is pushed only if the default value is null too.
        push(key, value != null ? value : defaultValue);
    }

    /**
     * Removes the top value of the key.
     * @throws java.util.NoSuchElementException if nothing is pushed for the key
     */
    public Object pop(String key) {
        return stack(key).removeFirst();
    }

    public String popString(String key) {
        // Throws ClassCastException if the top value is not a String; the value is removed even
        // then.
        return (String) pop(key);
    }

    /** @return the top value of the key, or null if nothing is pushed */
    public Object peek(String key) {
        LinkedList<Object> stack = stacks.get(key);
        // A pushed null also reads as null; isEmpty tells the two apart.
        return (stack == null || stack.isEmpty()) ? null : stack.getFirst();
    }

    /** @return true if nothing is pushed for the key */
    public boolean isEmpty(String key) {
        LinkedList<Object> stack = stacks.get(key);
        return stack == null || stack.isEmpty();
    }

    /** Replaces the top value of the key, or pushes it if the key has none. */
    public void set(String key, Object value) {
        LinkedList<Object> stack = stack(key);
        // Only the top value is replaced; the values below stay.
        if (!stack.isEmpty()) {
            stack.removeFirst();
        }
        stack.addFirst(value);
    }

    /** @return the top value of the key, or null */
    public Object get(String key) {
        return peek(key);
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public Collection getCollection(String key) {
        return (Collection) get(key);
    }
}
