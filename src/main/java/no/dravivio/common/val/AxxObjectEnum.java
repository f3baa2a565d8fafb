package no.dravivio.common.val;

/**
 * A value of an enumeration whose values are arbitrary objects.
 */
public abstract class AxxObjectEnum extends AbstractEnum {

    /**
     * A fixed serial id keeps serialized forms compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;
}
