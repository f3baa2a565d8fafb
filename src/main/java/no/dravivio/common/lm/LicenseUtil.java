package no.dravivio.common.lm;

import javax.security.auth.Subject;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;

import org.apache.log4j.Logger;

/**
 * Licence checks: by the session of a subject, or by the licence manager bound as
 * "LicenseManager".
 */
public class LicenseUtil {

    private static Logger log = Logger.getLogger(LicenseUtil.class);

    private static final String LICENSE_MANAGER = "LicenseManager";

    /**
     * Asks the Session in the subject's public credentials for the feature; false without a
     * session or when it refuses.
     */
    public static boolean acquireLicense(String feature, Subject subject) {
        if (subject != null) {
            // Only the first Session found is asked, since the loop returns on its first pass; a
            // null subject or one without a Session counts as refused.
            for (Session session : subject.getPublicCredentials(Session.class)) {
                try {
                    return session.acquireLicense(feature);
                } catch (Exception e) {
                    // Any failure of the session is logged and counts as a refusal.
                    log.warn("Licence for " + feature + " refused", e);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Takes a licence for the feature from the licence manager.
     */
    public static LicenseHandle aquireLicense(String feature) throws LicensingException {
        ILM lm = getLicenseManager();
        // Without a bound manager no licence can be taken, so this throws rather than returning
        // null.
        if (lm == null) {
            throw new LicensingException("No licence manager; no licence for " + feature);
        }
        return lm.acquireLicense(feature);
    }

    /**
     * Returns whether the licence manager licenses the key; false without a manager.
     */
    public static boolean isLicensed(String key) {
        ILM lm = getLicenseManager();
        if (lm != null) {
            try {
                return lm.isLicensed(key);
            } catch (LicenseManagementException e) {
                // LicenseManagementException, including LicensingException, means not licensed;
                // other exceptions go on to the caller.
                log.warn("Licence check for " + key + " failed", e);
            }
        }
        return false;
    }

    private static ILM getLicenseManager() {
        // A null lookup result passes the cast and means no manager; both callers check for it.
        return (ILM) ServiceLocator.getInstance().lookup(LICENSE_MANAGER, false);
    }
}
