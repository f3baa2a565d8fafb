package no.dravivio.common.user;

/**
 * The user a piece of work is done for.
 */
public interface UserContext {

    /**
     * Name of the user.
     */
    String getName();
}
