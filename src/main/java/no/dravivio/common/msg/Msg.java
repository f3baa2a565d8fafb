package no.dravivio.common.msg;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message for the user or the log: category (0 program, 1 config, 2 run, 3 system, 4 user),
 * message id, text, an optional cause and named attributes.
 */
public class Msg implements Serializable {

    private static final long serialVersionUID = 4129758210734529263L;

    private int category;
    private int msgId;
    private String msg;
    /**
     * Serializing a Msg needs the cause and every attribute value to be serializable.
     */
    private Throwable throwable;
    /**
     * Insertion order is kept; replacing a value leaves its name in its first place.
     */
    private Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public Msg(int category, int msgId, String msg) {
        this(category, msgId, msg, null);
    }

    public Msg(int category, int msgId, String msg, Throwable throwable) {
        this.category = category;
        this.msgId = msgId;
        this.msg = msg;
        this.throwable = throwable;
    }

    public int getCategory() {
        return category;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getMsg() {
        return msg;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Adds or replaces a named attribute.
     */
    public void addAttributes(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * The live map, not a copy: changes to it show in this Msg.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * The text alone, which may be null.
     */
    public String toString() {
        return msg;
    }
}
