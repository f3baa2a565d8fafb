/*
 * Validation strategy that reports OK when the activity's attributes are dirty and otherwise keeps
 * the stored state.
 */
package no.dravivio.im.common.wfm.impl;

import java.util.HashSet;
import java.util.Set;

public class OkSetStrategy extends AbstractValidationStrategy {
    public Set contraintSet = new HashSet();

    public OkSetStrategy(String name) {
	super(name);
    }

    @Override
    public String validateState(AbstractActivity activity) {
	String state = activity.getState();
	// Without constraints every attribute in the group must be dirty, and a group with no
	// attributes fails; with constraints only the listed ids count, and an empty group passes.
	if (contraintSet.isEmpty()) {
	    if (activity.getModel().isAllActivityAttributesSet(activity.getId())) {
		state = "OK";
	    }
	} else {
	    if (activity.getModel().isAllActivityAttributesSet(activity.getId(), contraintSet)) {
		state = "OK";
	    }
	}
	return state;
    }

    public void addConstraint(String attId) {
	contraintSet.add(attId);
    }
}
