package no.dravivio.common.val;

/**
 * Creates a constraint when it is asked for, from what the context offers. Stored in a
 * constraint repository in place of a constraint.
 */
public interface ConstraintFactory {

    public AxxValueConstraint createConstraint(ConstraintFactoryContext context);
}
