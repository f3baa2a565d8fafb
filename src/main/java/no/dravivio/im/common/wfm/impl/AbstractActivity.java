package no.dravivio.im.common.wfm.impl;

import java.util.List;

import no.dravivio.im.common.wfm.Activity;

/**
 * Skeletal implementation of the activity interface. To be used by subclasses to reduce the amount
 * of redundant code.
 */
public class AbstractActivity implements Activity {
    /**
     * The activity counts as equal to any other AbstractActivity with the same id, whatever its
     * name or state; hashCode uses only the id to match.
     */
    private static final long serialVersionUID = -1165154103860396205L;
    private String id;
    private String name;
    /**
     * Starts as "DISABLED"; setState records the old value in previousState before replacing it.
     */
    private String state = "DISABLED"; // default is that the activity is not available yet
    private String previousState = null;
    private AbstractWFModel model = null;
    private boolean attributesInitialized = false;
    private AbstractValidationStrategy validationStrategy = null;

    public AbstractActivity(String id, String name) {
	this.id = id;
	this.name = name;
    }

    /**
     * @return Returns the validationStrategy.
     */
    public AbstractValidationStrategy getValidationStrategy() {
	return validationStrategy;
    }

    /**
     * @param validationStrategy
     *            The validationStrategy to set.
     */
    public void setValidationStrategy(AbstractValidationStrategy validationStrategy) {
	this.validationStrategy = validationStrategy;
    }

    /**
     * Default implementation. Assume no logic for validation of state is implemented. Simply return
     * the state.
     */
    public String validateState() {
	return getState();
    }

    /**
     * Default implementation. Assume false is right in most cases.
     */
    public boolean isSubflowActivity() {
	return false;
    }

    public String getId() {
	return id;
    }

    @Override
    public boolean equals(Object obj) {
	boolean res = false;
	// Throws NullPointerException if the other activity's id is null; an activity with a null id
	// also fails in hashCode.
	if (obj instanceof AbstractActivity) {
	    AbstractActivity a = (AbstractActivity) obj;
	    res = a.getId().equals(id);
	}
	return res;
    }

    @Override
    public int hashCode() {
	return id.hashCode();
    }

    public String getName() {
	return name;
    }

    public String getState() {
	return state;
    }

    public void setState(String state) {
	// Order matters: previousState must capture the old state before it is overwritten, so calling
	// setState twice with the same value makes previousState equal the current state.
	this.previousState = this.state;
	this.state = state;
    }

    /**
     * Default implementation. Assume no dynamic attributes are to be added when an activity is set
     * to a new state.
     */
    public List getDynamicAttributes() {
	// Returns null rather than an empty list, so callers must check for null.
	return null;
    }

    /**
     * Default implementation. No initial attributes are provided.
     */
    public List getInitialAttributes() {
	return null;
    }

    /*
     * Helper functions
     */
    public String getPreviousState() {
	return previousState;
    }

    public void setPreviousState(String previousState) {
	this.previousState = previousState;
    }

    public void setModel(AbstractWFModel model) {
	this.model = model;
    }

    /**
     * Null until setModel is called; strategies such as OkSetStrategy dereference it without a
     * check.
     */
    protected AbstractWFModel getModel() {
	return model;
    }

    protected boolean isAttributesInitialized() {
	return attributesInitialized;
    }

    protected void setAttributesInitialized(boolean attributesInitialized) {
	this.attributesInitialized = attributesInitialized;
    }

    @Override
    public String toString() {
	return "Activity[" + id + "," + name + "," + state + "]";
    }
}
