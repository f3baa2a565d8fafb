package no.dravivio.common.as;

import java.util.Properties;

/**
 * Settings of a logged in user, kept among the public credentials of its Subject.
 */
public class UserProperties extends Properties {

    /**
     * Found by its class, for example through SubjectUtil.getPubCred.
     */
    private static final long serialVersionUID = 1L;
}
