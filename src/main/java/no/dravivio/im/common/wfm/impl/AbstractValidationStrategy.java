/*
 * Pluggable rule that derives an activity's state; GenericActivity returns this result from
 * validateState in place of its stored state.
 */
package no.dravivio.im.common.wfm.impl;

public abstract class AbstractValidationStrategy {
    public static String OK_WHEN_CURRENT = "OK_WHEN_CURRENT";
    public static String OK_WHEN_ALL_SET = "OK_WHEN_ALL_SET";

    private String name = null;

    public AbstractValidationStrategy(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public abstract String validateState(AbstractActivity activity);
}
