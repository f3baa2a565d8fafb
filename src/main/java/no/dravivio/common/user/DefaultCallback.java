package no.dravivio.common.user;

import no.dravivio.common.msg.Msg;

import org.apache.log4j.Logger;

/**
 * Callback object for sessions without a user interface: messages and results go to the log.
 */
public class DefaultCallback implements CallbackObject {

    private static Logger log = Logger.getLogger(DefaultCallback.class);

    public void msg(Msg msg) {
        // Messages go to info, results only to debug, so results are hidden at info level.
        log.info(msg.getMsg());
    }

    public void callback(Object object) {
        log.debug("callback: " + object);
    }
}
