package no.dravivio.mgt.security;

import javax.security.auth.login.LoginException;

/**
 * Class extending LoginException with fields describing reason for failure.
 * 
 */
public class AxxLoginException extends LoginException {

	/*
	 * The extra reason codes
	 */
	public static final int UNKNOWN_REASON = 0;
	public static final int UNKNOWN_USER_OR_PASSWORD = 1;
	public static final int UNSUPPORTED_EQUIPMENT = 2;
	/**
	 * Code 3 is not used; NO_CONNECTION is 4.
	 */
	public static final int NO_CONNECTION = 4;

	/**
	 * The message is used as provided, only prefixed with the connect failure
	 * text.
	 */
	public static final int OTHER_REASON_MSG_PROVIDED = 5;

	/**
	 * The reason code
	 */
	private int reason = 0;

	private static final long serialVersionUID = 1373107258086013552L;

	/**
	 * Flag indicating if this exception was thrown from a 'quiet' login module.
	 * If quiet, it should not prompt user with message about failure.
	 */
	private boolean quietLogin = false;

	/**
	 * 
	 * @param msg
	 *          contains a plain English message.
	 */
	public AxxLoginException(boolean quiet, String msg, int reason) {
		// The raw message is kept, and the prefix text is added only when getMessage is called.
		super(msg);
		this.reason = reason;
		quietLogin = quiet;
	}

	/**
	 * Constructs by setting the reason field to UNKNOWN_REASON
	 * 
	 * @param msg
	 */
	public AxxLoginException(String msg) {
		this(false, msg, UNKNOWN_REASON);
	}

	public String getMessage() {
		String msg = super.getMessage();

		final String UNABLE_TO_CONNECT = "Unable to connect to equipment\n";
		// UNKNOWN_REASON and unlisted codes return the message without the connect-failure prefix.
		// Example: a message of "x" with reason 1 gives "Unable to connect to equipment\nx - Wrong
		// username or password!".
		switch (reason) {
		case UNKNOWN_USER_OR_PASSWORD:
			msg = UNABLE_TO_CONNECT + msg + " - Wrong username or password!";
			break;
		case UNSUPPORTED_EQUIPMENT:
			msg = UNABLE_TO_CONNECT + msg + " - Unsupported equipment type!";
			break;
		case NO_CONNECTION:
			msg = UNABLE_TO_CONNECT + msg + " - No connection!";
			break;
		case OTHER_REASON_MSG_PROVIDED:
			msg = UNABLE_TO_CONNECT + msg;
			break;
		}
		return msg;
	}

	/**
	 * @return Returns the quietLogin.
	 */
	public boolean isQuietLogin() {
		return quietLogin;
	}

	/**
	 * @param quietLogin
	 *          The quietLogin to set.
	 */
	public void setQuietLogin(boolean quietLogin) {
		this.quietLogin = quietLogin;
	}

}
