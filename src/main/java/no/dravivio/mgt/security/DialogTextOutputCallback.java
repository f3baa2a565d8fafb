package no.dravivio.mgt.security;

import javax.security.auth.callback.TextOutputCallback;

/**
 * A warning to be shown in the login dialog, under a name; a later one with the same name
 * replaces it.
 */
public class DialogTextOutputCallback extends TextOutputCallback {

    private static final long serialVersionUID = -8061230518311945266L;

    private String name;

    public DialogTextOutputCallback(String name, String message) {
        // Always of WARNING type; only the message varies.
        super(WARNING, message);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
