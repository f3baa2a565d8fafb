package no.dravivio.common.feature;

import java.io.Serializable;

/**
 * A feature of the product or a device that can be enabled, may need a licence and
 * may be locked against change.
 */
public class Feature implements Cloneable, Serializable {

    private String key;
    private String version;
    private String description;
    private String licenseKey;
    private boolean enabled = false;
    private boolean locked = false;
    private boolean licenseInstalled = false;
    private boolean authorized = true;

    public Feature(String key, String version, String description) {
        this.key = key;
        this.version = version;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /** @return true if the feature needs a licence */
    public boolean isLicensed() {
        // Whether the feature needs a licence depends only on a key being set, not on
        // licenseInstalled.
        return licenseKey != null;
    }

    public boolean isLicenseInstalled() {
        return licenseInstalled;
    }

    public void setLicenseInstalled(boolean licenseInstalled) {
        this.licenseInstalled = licenseInstalled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Sets the enabled state, unless the feature is locked. */
    public void setEnabled(boolean enabled) {
        // While locked, the call is ignored without notice. Enable first, then lock, to hold the
        // state.
        if (!locked) {
            this.enabled = enabled;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** @return false if the user may not use the feature */
    public boolean isAuthorized() {
        // Defaults to true, so a feature is usable until this is cleared.
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public Object clone() {
        try {
            // All fields are strings or primitives, so the copy can be changed apart from the
            // original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String toString() {
        return key;
    }
}
