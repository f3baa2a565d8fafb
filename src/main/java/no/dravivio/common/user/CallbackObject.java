package no.dravivio.common.user;

import no.dravivio.common.msg.Msg;

/**
 * Receives messages and asynchronous results meant for a user.
 */
public interface CallbackObject {

    /** Shows or logs a message for the user. */
    void msg(Msg msg);

    /** Hands over an asynchronous result. */
    void callback(Object object);
}
