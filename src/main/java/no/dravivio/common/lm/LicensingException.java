/*
 * Extends LicenseManagementException, so a catch of that type also catches refusals.
 */
package no.dravivio.common.lm;

/**
 * A licence was refused.
 */
public class LicensingException extends LicenseManagementException {

    private static final long serialVersionUID = 2745019913358617209L;

    public LicensingException(String s) {
        super(s);
    }
}
