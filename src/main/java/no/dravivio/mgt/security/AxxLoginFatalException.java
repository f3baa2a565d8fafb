package no.dravivio.mgt.security;

/**
 * An AxxLoginException that is probably very bad and prevents all further work
 * 
 */
public class AxxLoginFatalException extends AxxLoginException {

	private static final long serialVersionUID = -8776740156001998617L;

	public AxxLoginFatalException(boolean quiet, String msg) {
		// Always uses UNKNOWN_REASON, so getMessage returns the bare message.
		super(quiet, msg, UNKNOWN_REASON);
	}

	public AxxLoginFatalException(String msg) {
		this(false, msg);
	}

}
