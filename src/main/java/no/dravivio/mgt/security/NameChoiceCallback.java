/*
 * Extends the standard name callback with a list of names to offer, which the constructors or
 * addChoices fill and getChoices hands back.
 */
package no.dravivio.mgt.security;

import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.callback.NameCallback;

/**
 * A callback where the user can choose between a set of names.
 */
public class NameChoiceCallback extends NameCallback {
    /**
     * Starts empty; elements are only appended, so duplicates stay.
     */
    private Collection choices = new ArrayList();

    public NameChoiceCallback(String prompt) {
        super(prompt);
    }

    public NameChoiceCallback(String prompt, String defaultValue) {
        super(prompt, defaultValue);
    }

    public NameChoiceCallback(String prompt, String defaultValue, Collection choices) {
        this(prompt, defaultValue);
        this.choices.addAll(choices);
    }

    public Collection getChoices() {
        return choices;
    }
    public void addChoices(Collection choices) {
        this.choices.addAll(choices);
    }
}
