/*
 * Strategy that reports every activity as OK, ignoring its attributes and stored state.
 */
package no.dravivio.im.common.wfm.impl;

public class OkCurStrategy extends AbstractValidationStrategy {

    public OkCurStrategy(String name) {
	super(name);
    }

    @Override
    public String validateState(AbstractActivity activity) {
	return "OK";
    }
}
