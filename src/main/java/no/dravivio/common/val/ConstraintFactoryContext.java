package no.dravivio.common.val;

/**
 * What a {@link ConstraintFactory} creates its constraint from.
 */
public interface ConstraintFactoryContext {

    /**
     * @return the repository asking for the constraint
     */
    public ConstraintRepository getRepository();
}
