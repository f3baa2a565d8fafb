package no.dravivio.common.val;

import no.dravivio.common.config.ConfigContainer;

/**
 * Constraints by constraint id: a config container of type "constraints".
 */
public interface ConstraintRepository extends ConfigContainer<Object> {

    /**
     * @return the constraint with the id (made by its factory if a factory is stored), or null
     */
    public AxxValueConstraint getConstraint(String constraintId);
}
