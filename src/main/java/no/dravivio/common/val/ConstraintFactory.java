package no.dravivio.common.val;

/**
 * Creates a constraint when it is asked for, from what the context offers. Stored in a
 * constraint repository in place of a constraint; configured by the {@link ConstraintLoader}.
 */
public interface ConstraintFactory {

    /**
     * Called when the constraint is asked for; the context gives the asking repository.
     */
    public AxxValueConstraint createConstraint(ConstraintFactoryContext context);

    /**
     * Sets the id of the constraints this factory creates.
     */
    public void setConstraintId(String constraintId);

    /**
     * Called once per param element, in file order.
     */
    public void addParameterValue(String name, String value);

    /**
     * Sets how long (milliseconds) a created constraint may be reused; 0 creates it each time.
     */
    public void setTimeToLive(int millis);
}
