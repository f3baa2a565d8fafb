/*
 * Activity whose validateState hands the decision to an attached validation strategy.
 */
package no.dravivio.im.common.wfm.impl;

public class GenericActivity extends AbstractActivity {
    private static final long serialVersionUID = 2098764304360458278L;

    public GenericActivity(String id, String name) {
	super(id, name);
    }

    @Override
    public String validateState() {
	String state = getState();
	AbstractValidationStrategy strategy = getValidationStrategy();
	// Without a strategy the stored state is returned unchanged, as in the base class.
	if (strategy != null) {
	    state = strategy.validateState(this);
	}
	return state;
    }
}
