package no.dravivio.common.val;

import java.util.Properties;

import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ContId;
import no.dravivio.common.config.SourceId;

/**
 * The constraint repository of one id (equipment type, resource id or the default set), kept
 * by the config manager as container of type "constraints". Holds constraints and factories.
 */
public class ConstraintRepositoryImpl extends ConfigContainerImpl<Object> implements ConstraintRepository {

    /**
     * Kept by the config manager as container of type "constraints"; holds constraints and the
     * factories that make them.
     */
    private static final long serialVersionUID = 1L;

    /** The config type of constraint repositories */
    public static final String TYPE = "constraints";

    /** Profile property naming the default repository */
    private static final String PROP_DEFAULT = "ConstraintRepository.Default";

    /**
     * Passed to stored factories in getConstraint; while this is null, every stored factory yields
     * null.
     */
    private ConstraintFactoryContext factoryContext;

    public ConstraintRepositoryImpl(SourceId id) {
        super(id);
    }

    /**
     * @return the default repository, named by the profile property ConstraintRepository.Default
     * (DEFAULT if not set)
     */
    public static ConstraintRepository getInstance() {
        Properties profile = ApplicationRunner.getCurrentProfile();
        String id = profile == null ? null : profile.getProperty(PROP_DEFAULT);
        // A profile without the property, or no profile at all, gives the repository "DEFAULT".
        return getInstance(id == null ? "DEFAULT" : id);
    }

    public static ConstraintRepository getInstance(ContId id) {
        return getInstance(id.getId());
    }

    /**
     * @return the repository with the id, created if there is none yet
     */
    public static ConstraintRepository getInstance(String id) {
        ConfigManager cm = ConfigManager.Default.lookup();
        // Null when no config manager is registered. The true flag has the manager create the
        // container if missing, and the cast relies on every container of this type being a
        // constraint repository.
        return cm == null ? null : (ConstraintRepository) cm.getContainer(TYPE, id, true);
    }

    /**
     * Sets the context factories of this repository create their constraints from.
     */
    public void setFactoryContext(ConstraintFactoryContext factoryContext) {
        this.factoryContext = factoryContext;
    }

    public AxxValueConstraint getConstraint(String constraintId) {
        Object o = get(constraintId);
        if (o instanceof ConstraintFactory) {
            // The factory is asked again on every call, and its result is not stored.
            o = factoryContext == null ? null : ((ConstraintFactory) o).createConstraint(factoryContext);
        }
        // Any other stored value must be a constraint, or this cast throws ClassCastException; an
        // unknown id gives null.
        return (AxxValueConstraint) o;
    }
}
