package no.dravivio.common.lm;

import no.dravivio.common.as.DefaultBaseService;

/**
 * Licence manager bound by the login modules. It holds no licences and issues no keys: every
 * feature is refused.
 */
public class AllLicensedLicenseService extends DefaultBaseService implements ILM {

    public boolean isLicensed(String feature) {
        // Refuses every feature, whatever its name.
        return false;
    }

    public LicenseHandle acquireLicense(String feature) throws LicensingException {
        throw new LicensingException("No licence for " + feature);
    }

    public void releaseLicense(LicenseHandle handle) throws LicenseManagementException {
        // Always throws, since acquireLicense never issues a handle.
        throw new LicenseManagementException("Licence handle not issued here: " + handle);
    }
}
