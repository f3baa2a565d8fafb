package no.dravivio.common.lm;

/**
 * A licence held for a feature until released.
 */
public interface LicenseHandle {

    /** Gives the licence back to its licence manager. */
    void release();
}
