package no.dravivio.mgt.security;

/**
 * An AxxLoginException that is probably just a case of mismatch, such as
 * trying to perform a session login on an URL that doesn't have a session.
 * But WITHOUT session information, the next login module may start working ok.
 * 
 */
public class AxxLoginMismatchException extends AxxLoginException {

	private static final long serialVersionUID = -831202533905613243L;

	public AxxLoginMismatchException(boolean quiet, String msg) {
		// Always uses UNKNOWN_REASON. Its type tells the caller that a later login module may
		// still succeed.
		super(quiet, msg, UNKNOWN_REASON);
	}

	public AxxLoginMismatchException(String msg) {
		this(false, msg);
	}

}
