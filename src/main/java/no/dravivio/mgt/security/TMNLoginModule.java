/*
 * Logs a user in from command-line properties "user" and "password", or through callbacks when
 * either is missing. It builds a subject holding the user principal and password, passes it to
 * AuthorizationUtil for authorization, and hands the result to the module. It then attaches a user
 * context and a local session as public credentials and makes that subject the global subject. Any
 * failure becomes an AxxLoginException.
 */
package no.dravivio.mgt.security;

import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.lm.AllLicensedLicenseService;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.user.DefaultUserContext;

public class TMNLoginModule extends AbstractLoginModule {

	private boolean succeeded= false;
	private static Logger log= Logger.getLogger();

	public TMNLoginModule() {
		ServiceLocator sl= ServiceLocator.getInstance();
		// Every construction binds this service under "LicenseManager" in the shared locator.
		sl.bind("LicenseManager", new AllLicensedLicenseService()); //of course we have all licenses
	}

	public boolean login() throws LoginException {
		ObjectCallback logging= new ObjectCallback(CallbackObject.class);
		Properties cl= ApplicationRunner.getCommandLineProperties();
		String username= cl.getProperty("user");
		String passwordStr= cl.getProperty("password");
		// True when either value is missing, which is the case where the user is prompted; it is
		// passed to every AxxLoginException thrown below.
		boolean quietlogin= (username == null) || (passwordStr == null);
		// When only the user name is given on the command line, it becomes the default for the
		// prompt.
		NameCallback name= username == null ? new RequiredNameCallback("user name") : new RequiredNameCallback("user name", username);
		PasswordCallback passwd= new PasswordCallback("password", false);
		CallbackHandler callbackHandler= getCallbackHandler();
		Callback[] callbacks;
		Password password;
		try {
			// With both values given, only the logging callback is handled, so the handler still
			// supplies the CallbackObject but asks for nothing.
			if ((username != null) && (passwordStr != null)) {
				callbacks= new Callback[] { logging };
				callbackHandler.handle(callbacks);
				password= new Password(passwordStr);
			} else {
				callbacks= new Callback[] { name, passwd, logging };
				callbackHandler.handle(callbacks);
				password= new Password(passwd.getPassword());
				username= name.getName();
			}
			CallbackObject cb= (CallbackObject) logging.getObject();

			Set princ= new HashSet();
			Set priv= new HashSet();
			Set pub= new HashSet();
			// The handler may leave the name unset, and the subject then carries no UserPrincipal.
			if (username != null)
				princ.add(new UserPrincipal(username));
			priv.add(password);
			Subject toAuthorize= new Subject(false, princ, pub, priv);
			// The authorized subject replaces the local one. getSubject is read after
			// updateSubject, so the context and session are attached to the subject the module
			// holds.
			toAuthorize= AuthorizationUtil.getAuthorizationUtil().authorize(toAuthorize, ServiceLocator.getInstance());
			updateSubject(toAuthorize);
			Subject subject= getSubject();

			// username is used here, so a command-line login keeps its name in the context, in the
			// session and in the log line.
			DefaultUserContext context= new DefaultUserContext(username, cb);
			subject.getPublicCredentials().add(context);

			LocalSession session= new LocalSession(username);
			subject.getPublicCredentials().add(session);
			SubjectUtil.setGlobalSubject(subject);

			succeeded= true;
		} catch (java.lang.SecurityException se) {
			String msg= se.getMessage();
			AxxLoginException le= new AxxLoginException(quietlogin, msg, 1);
			le.initCause(se);
			throw le;
		} catch (Exception e) {
			String msg= e.toString();
			log.error(msg, e);
			AxxLoginException le= new AxxLoginException(quietlogin, msg, 1);
			le.initCause(e);
			throw le;
		}
		log.info("Login: user=" + username + " " + (succeeded ? "success" : "failed"));
		return succeeded;
	}

	public boolean commit() {
		return succeeded;
	}

	public boolean abort() {
		return succeeded;
	}

	public boolean logout() {
		return true;
	}

	/**
	 * In-process session whose id is built from the user name and whose login time is its creation
	 * time. It reports no notification queue or subscriptions, grants every license request, and
	 * always returns the module's current subject.
	 */
	class LocalSession implements Session {
		private SessionId id;
		private Date created= new Date();
		public LocalSession(String user) {
			id= new SessionId(user);
		}
		public SessionId getId() {
			return id;
		}
		public Subject getSubject() {
			return TMNLoginModule.this.getSubject();
		}
		public void cleanup() {
		}
		public int getNotifQueue() {
			return 0;
		}
		public int getNotifSubscriptions() {
			return 0;
		}
		public Date getLoginTime() {
			return created;
		}
		public String getLicenses() {
			return null;
		}
		public void endSession() throws Exception {
			this.cleanup();
		}
		public void endSession(boolean informClient, String logMessage) {
			this.cleanup();
		}
		public boolean acquireLicense(String feature) throws Exception {
			return true;
		}
		public void releaseLicense(String feature) throws Exception {
		}

        public String getClientName() {
            return "local";
        }
    }
}
