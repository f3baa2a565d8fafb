package no.dravivio.common.lm;

import no.dravivio.common.as.BaseService;

/**
 * Licence manager service, bound as "LicenseManager".
 */
public interface ILM extends BaseService {

    /** Returns whether the feature is licensed. */
    boolean isLicensed(String feature) throws LicenseManagementException;

    /** Takes a licence for the feature; throws if none is granted. */
    LicenseHandle acquireLicense(String feature) throws LicensingException;

    /** Gives back a licence taken with acquireLicense. */
    void releaseLicense(LicenseHandle handle) throws LicenseManagementException;
}
