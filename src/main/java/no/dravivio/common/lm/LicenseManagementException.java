package no.dravivio.common.lm;

import no.dravivio.common.msg.AxxException;

/**
 * The licence manager could not answer or do what was asked.
 */
public class LicenseManagementException extends AxxException {

    private static final long serialVersionUID = -6230718866517364581L;

    /**
     * Checked; the text gets a Msg of category 0 and id 0 from AxxException.
     */
    public LicenseManagementException(String s) {
        super(s);
    }
}
