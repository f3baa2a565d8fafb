/*
 * Logs in with a session id taken from the command line when one is given, and otherwise defers
 * entirely to the parent login. With a session, it authenticates a subject that holds a
 * ClientSessionPrincipal and an empty Password, then merges the result into the module's subject.
 * It then publishes that subject globally and sets user.localconfig to true in the subject's
 * UserProperties credential.
 */
package no.dravivio.mgt.security;

import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ClientSessionPrincipal;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.as.UserProperties;
import no.dravivio.common.user.CallbackObject;

/**
 * When logged in with a client_session, whoever it is, set the localconfig flag
 * to true.
 */
public class ClientSessionRMILoginModule extends RMILoginModule {
	@Override
	public synchronized boolean login() throws LoginException {
		boolean superResult = false;

		Properties cmdLine = ApplicationRunner.getCommandLineProperties();
		String cmdSession = cmdLine.getProperty("session", null);
		String cmdHost = cmdLine.getProperty("host", null);
		String cmdNe = cmdLine.getProperty("ne", null);

		// Without a session property, the parent's login result is returned as is and nothing
		// below runs.
		if (cmdSession == null) {
			// Then it's not for us
			superResult = super.login();
		}
		else {
			if (cmdHost == null) {
				throw new LoginException("Missing required parameter:" + "ne");
			}

			String server = cmdHost;
			Subject toAuth = new Subject();
			toAuth.getPrincipals().add(new ClientSessionPrincipal(cmdSession));

			Password password = new Password("");
			ObjectCallback logging = new ObjectCallback(CallbackObject.class);
			CallbackHandler callbackHandler = this.getCallbackHandler();

			Callback[] callbacks = new Callback[] { logging };
			try {
				// The handler is asked to supply the CallbackObject that is passed on to the
				// session login.
				callbackHandler.handle(callbacks);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (UnsupportedCallbackException e) {
				e.printStackTrace();
			}
			CallbackObject cb = (CallbackObject) logging.getObject();

			Subject authorized = this.login(true, toAuth, password, server, cb);
			this.updateSubject(authorized);

			/*
			 * Mark the subject for 'local' config
			 */
			Subject subject = this.getSubject();
			SubjectUtil.setGlobalSubject(subject);
			Set ups = subject.getPublicCredentials(UserProperties.class);
			UserProperties up = null;
			// An existing UserProperties credential is reused; otherwise a new one is added, so
			// the flag always lands on a credential the subject carries.
			if (ups != null && !ups.isEmpty()) {
				up = (UserProperties) ups.iterator().next();
			}
			else {
				up = new UserProperties();
				subject.getPublicCredentials().add(up);
			}
			up.put("user.localconfig", "true");
			superResult = true;
		}

		return superResult;
	}
}
