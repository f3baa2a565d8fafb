/*
 * Authenticates a user against a remote session factory found over RMI and makes the resulting
 * session available to the client process. login() first tries the operating-system subject
 * against the default host; if that yields no subject it either takes user, password and host from
 * the command line or prompts through the callback handler, remembering earlier choices in
 * preferences. Both routes end in the protected login, which looks up the factory, authenticates,
 * creates the session and starts the connector factory; the module's subject is then updated and
 * set globally. commit(), abort() and logout() all branch on the succeeded flag that login sets.
 */
package no.dravivio.mgt.security;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ConnectorFactory;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;
import no.dravivio.common.as.SessionId;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.user.DefaultCallback;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.impl.DBResource;
import no.dravivio.mgt.server.ClientMgtService;
import no.dravivio.mgt.server.IClientMgtService;
import no.dravivio.mgt.server.rmi.RIDPermission;
import no.dravivio.mgt.server.rmi.RMIConnectorFactory;
import no.dravivio.mgt.server.rmi.RMIPortConfig;
import no.dravivio.mgt.server.rmi.RemoteSession;
import no.dravivio.mgt.server.rmi.RemoteSessionFactory;

/**
 * This login module connects the RemoteSessionFactory using RMI.
 * 
 * @see RMIConnectorFactory
 */
public class RMILoginModule extends AbstractLoginModule {

	/**
	 * Set to true only by the protected login, once the remote session and connector factory are
	 * up.
	 */
	private boolean succeeded = false;

	/**
	 * Result of commit(); abort uses it to choose between just clearing succeeded and a full
	 * logout.
	 */
	private boolean commitSucceeded = false;

	private static String DEFAULT_HOST = "localhost";
	/**
	 * Port appended to any server string without a colon when the profile gives no usable
	 * RMIRegistry.port.
	 */
	private static int DEFAULT_PORT = 13170;
	
	private static Logger log = Logger.getLogger();

	/**
	 * Session from the last successful login; logout ends it and then sets it to null.
	 */
	private RemoteSession session;

	/**
	 * Kept across prompts so a repeated login in the same module defaults to the last user typed,
	 * ahead of the stored preference.
	 */
	transient private String previousUserId = null;

	/**
	 * Set only when the user typed a non-blank server; a blank entry falls back to getDefaultHost
	 * without changing it.
	 */
	transient private String previousHost = null;
	
	/**
	 * Preference keys for the user and server choice lists, which are written back by setPrefsList
	 * after a prompted login.
	 */
	private static final String PREFS_USERS = "TMN.user";
	private static final String PREFS_SERVER = "TMN.host";

	public synchronized boolean login() throws LoginException {
		// Try to login using the OS-username first; if that fails the user
		// will get prompted for the information
		Subject authorized = null;
		// Stays false on the OS and prompted routes; only the command-line route sets it, and it
		// is passed to every AxxLoginException thrown here.
		boolean quietLogin = false;
		try {
			Subject osSubject = ApplicationRunner.getOsSubject();
			if (osSubject != null) {

				// For example a default host "srv" becomes "srv:13170" when the profile has no
				// port.
				String server = getDefaultHost();
				if (server.indexOf(':') == -1) {
					server = server + ":" + getDefaultPort();
				}
				// The OS subject goes in with a null password; a LoginException is only logged at
				// debug, so control falls through to the command-line or prompted route.
				authorized = login(quietLogin, osSubject, null, server,
						new DefaultCallback());
				updateSubject(authorized);
				// Set the subject globally.

				SubjectUtil.setGlobalSubject(getSubject());
			}
		} catch (LoginException le) {
			log.debug("Failed os principal for login", le);
		}

		// Reached when there is no OS subject or its login failed.
		if (authorized == null) {
			Properties cmdLine = ApplicationRunner.getCommandLineProperties();
			String cmdUser = cmdLine.getProperty("user", null);
			String cmdPw = cmdLine.getProperty("password", null);
			String cmdHost = cmdLine.getProperty("host", null);
			String cmdRid = cmdLine.getProperty("ne", null);
			// A "password" key present with no value counts as an empty password, so the
			// command-line route can still be taken.
			if (cmdPw == null && cmdLine.containsKey("password")) {
				cmdPw = "";
			}
			// Handed to the handler on both routes so it can supply the CallbackObject that
			// reaches the connector factory.
			ObjectCallback logging = new ObjectCallback(CallbackObject.class);
			try {
				CallbackHandler callbackHandler = getCallbackHandler();
				if (callbackHandler == null)
					throw new LoginException("Callback required, handler missing");

				// Prompting is used unless user, password and host are all on the command line; an
				// "ne" key given as an empty string also forces the prompt so it can be filled in.
				if (cmdUser == null || cmdPw == null || cmdHost == null
						|| ("".equals(cmdRid) && cmdRid != null)) {
					String defUser = previousUserId;
					if (defUser == null) {
						defUser = getDefaultValue(PREFS_USERS);
					}

					NameChoiceCallback name;
					if (defUser != null && 0 != defUser.length())
						name = new NameChoiceCallback("user id", defUser);
					else
						name = new NameChoiceCallback("user id");
					Collection<String> users = getPrefsList(PREFS_USERS);
					name.addChoices(users);
					PasswordCallback passwd = new PasswordCallback("password",
							false);

					String defaultHost = previousHost;
					if (previousHost == null) {
						defaultHost = getDefaultHost();
					}
					Collection<String> servers = getPrefsList(PREFS_SERVER);
					NameChoiceCallback host = new NameChoiceCallback("server",
							defaultHost, servers);
					NameCallback ne = null;
					Callback callbacks[];
					// The ne prompt is shown only when "ne" appears on the command line; a
					// non-empty value is offered as its default.
					if (cmdRid != null) {
						if (!"".equals(cmdRid)) {
							ne = new NameCallback("ne", cmdRid);
						} else
							ne = new NameCallback("ne");
						callbacks = new Callback[] { name, passwd, host, ne,
								logging };
					} else
						callbacks = new Callback[] { name, passwd, host,
								logging };
					callbackHandler.handle(callbacks);

					// callbacks[0] is the name callback in both arrays built above.
					String username = ((NameCallback) callbacks[0]).getName();
					String server = host.getName();

					previousUserId = username;
					// New names join the choice lists now, but setPrefsList runs only after
					// performLogin returns, so a failed login leaves the stored lists unchanged.
					if (!users.contains(username))
						users.add(username);
					if (server == null || "".equals(server.trim())) {
						server = getDefaultHost();
					} else {
						previousHost = server;
						if(!servers.contains(server))
							servers.add(server);
					}
					// The protected login repeats this check; it then finds the colon and leaves
					// the string alone.
					if (server.indexOf(':') == -1) {
						server = server + ":" + getDefaultPort();
					}

					Password password = new Password(passwd.getPassword());
					performLogin(quietLogin, logging, username, server,
							ne == null ? null : ne.getName(), password);
					setPrefsList(PREFS_USERS, users, previousUserId);
					setPrefsList(PREFS_SERVER, servers, previousHost);
				} else {
					// Only the logging callback is handled; the command-line host gets its port
					// added, if missing, inside the protected login.
					quietLogin = true;
					Callback callbacks[] = new Callback[] { logging };
					callbackHandler.handle(callbacks);
					performLogin(quietLogin, logging, cmdUser, cmdHost, cmdRid, new Password(
							cmdPw));
				}
			} catch (IOException ioe) {
				// Handler I/O errors and unsupported callbacks both become AxxLoginException with
				// code 0 and the original exception as cause.
				String msg = ioe.toString();
				log.warn(msg, ioe);
				LoginException le = new AxxLoginException(quietLogin, msg, 0);
				le.initCause(ioe);
				throw le;
			} catch (javax.security.auth.callback.UnsupportedCallbackException uce) {
				LoginException le = new AxxLoginException(quietLogin, "Error: "
						+ uce.getCallback().toString()
						+ " not available to garner authentication information "
						+ "from the user", 0);
				le.initCause(uce);
				throw le;
			}
			// Logged only on the fallback route; a successful OS login returns without this line.
			log.info("Login: " + getSubject()
					+ (succeeded ? "success" : "failed"));
		}
		return succeeded;
	}

	/**
	 * Builds a subject with at most one UserPrincipal and the password as private credential. With
	 * a non-empty network element RID the user principal carries a SequencialPermissionCollection
	 * holding RIDPermissions for that RID and for DBResource.DB_RID; otherwise it has none. After
	 * authentication the module's subject is updated from the authorized one and published
	 * globally.
	 */
	private void performLogin(boolean quietLogin, ObjectCallback logging,
			String username, String server, String neRid, Password password)
			throws LoginException {
		Set<Principal> principals = new HashSet<Principal>();
		Set<Object> pubCreds = new HashSet<Object>();
		Set<Object> privCreds = new HashSet<Object>();
		// With a null username the subject carries no principals, only the password credential.
		if (username != null) {
			UserPrincipal userPrincipal;
			if (neRid != null && !"".equals(neRid)) {
				SequencialPermissionCollection pc = new SequencialPermissionCollection();
				pc.add(new RIDPermission(new RID(neRid)));
				pc.add(new RIDPermission(DBResource.DB_RID));
				userPrincipal = new UserPrincipal(username, pc);
			} else
				userPrincipal = new UserPrincipal(username);

			principals.add(userPrincipal);
		}

		privCreds.add(password);
		Subject toAuth = new Subject(false, principals, pubCreds, privCreds);

		Subject authorized = login(quietLogin, toAuth, password, server,
				(CallbackObject) logging.getObject());
		// Update the Subject with any pub/priv credentials that are in the
		// refreshed authorized Subject.
		updateSubject(authorized);

		Subject subject = getSubject();
		// Set the subject globally.
		SubjectUtil.setGlobalSubject(subject);
	}

	/**
	 * Builds the JNDI environment from the rmi defaults overridden by the module options, looks up
	 * the session factory, authenticates and creates the session, then starts the connector
	 * factory and registers a pinger. Failures are translated into AxxLoginException so callers
	 * only see LoginException.
	 */
	protected Subject login(boolean quietLogin, Subject toAuth,
			Password password, String server, CallbackObject cb)
			throws LoginException {

		Properties env = new Properties();
		// Set defaults and override with module options
		env.setProperty("protocol", "rmi");
		env.setProperty("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
		Map<String, ?> options = getOptions();

		env.putAll(options);

		String protocol = env.getProperty("protocol");

		if (server.indexOf(':') == -1) {
			server = server + ":" + getDefaultPort();
		}
		RemoteSessionFactory sFactory;		

		try {
			// Create the connection to JNDI naming service
			InitialContext initial = new InitialContext(env);
			
			String url = protocol + "://" + server + "/"
					+ ClientMgtService.sessionFactoryName;
			sFactory = (RemoteSessionFactory) initial.lookup(url);
		} catch (NamingException ne) {
			// Naming failures use code 4, distinct from the code 0 used for remote and callback
			// errors.
			String msg = "Failed to access server on " + server;
			log.debug(msg, ne);
			AxxLoginException ex = new AxxLoginException(quietLogin, msg,
					4);
			ex.initCause(ne);
			throw ex;
		}

		try {
			// Use the authenticate and create session method to get the client
			// session.
			Subject authorized = sFactory.authenticate(toAuth, password);
			// Stored in the field straight away so logout can end it.
			session = sFactory.createSession(authorized);

			SessionWrapper wrapper = new SessionWrapper(authorized, session);

			// Lets code holding the authorized subject reach the remote session through its public
			// credentials.
			authorized.getPublicCredentials().add(wrapper);

			ServiceLocator sl = ServiceLocator.getInstance();
			ConnectorFactory cfac = (ConnectorFactory) sl.lookup(
					"ConnectorFactory", false);

			// An already bound ConnectorFactory is reused and only started again; a new
			// RMIConnectorFactory is created, initialised with env and bound only when none is
			// bound.
			if (cfac == null) {
				cfac = new RMIConnectorFactory(session, cb);
				cfac.init(env);
				sl.bind("ConnectorFactory", (BaseService) cfac);
			}
			cfac.startup();

			// Mark a logged in
			succeeded = true;
			// Stores the host:port string that reached the factory in RMIPortConfig.
			RMIPortConfig.getInstance()
					.setRMIRegistryConnectionString(server);

			CallbackObject client = new CallbackObjectImpl();
			SessionId sessionId = session.getSessionId();
			IClientMgtService mgtService = (IClientMgtService) sl.lookup(
					"ClientMgtService", true);
			// Registers a local callback object with the client management service under the new
			// session id.
			mgtService.setPinger(client, sessionId);

			return authorized;
		} catch (RemoteException re) {
			/*
			 * Translate any RemoteException to an AxxLoginException Try to
			 * convert RemoteException caused by client/server problem to
			 * AxxLoginException.
			 */
			Throwable cause = re.getCause();
			// Unwraps one extra RemoteException level so the message names the underlying problem;
			// a RemoteException wrapping a RemoteException wrapping an error reports that error's
			// message.
			if (cause instanceof RemoteException) {
				cause = cause.getCause();
			}
			// Falls back to the RemoteException itself when no cause is available.
			String msg = (cause != null ? cause : re).getMessage();
			AxxLoginException lex = new AxxLoginException(quietLogin, msg, 0);
			lex.initCause(re);
			throw lex;
		}
	}

	/**
	 * The commit access.
	 * @return true if the login was accepted.
	 */
	public boolean commit() throws LoginException {
		// Commit succeeds only if login succeeded and the module's subject holds a UserPrincipal
		// or a RolePrincipal.
		if (succeeded == false) {
			commitSucceeded = false;
		} else {
			Subject subject = getSubject();
			
			if (SubjectUtil.getPrincipal(subject, UserPrincipal.class)
					== null
					&& SubjectUtil.getPrincipal(subject,
							RolePrincipal.class) == null) {
				commitSucceeded = false;
			} else {
				commitSucceeded = true;
			}
		}
		return commitSucceeded;
	}

	public boolean abort() throws LoginException {
		// Returns false when login never succeeded; after a login that was not committed it only
		// clears succeeded, leaving the remote session in place.
		if (succeeded == false) {
			return false;
		} else if (succeeded == true && commitSucceeded == false) {
			
			/*
			 * Could be checking if the last abort occured more or less than x
			 * secounds ago. If old reset remote variables other wise try to end
			 * the session always return value?
			 */
			succeeded = false;
		} else {
			// After a successful commit, abort undoes the login fully through logout.
			logout();
		}
		return true;
	}

	public synchronized boolean logout() throws LoginException {
		boolean result = false;
		// Without a successful login nothing is ended and false is returned.
		if (succeeded) {
			if (session != null) {
				/*
				 * Close and end the client session.
				 */
				try {
					// An IOException here makes the result false, but the session is still dropped
					// and the connector factory still shut down.
					session.endSession();
					result = true;
				} catch (IOException ce) {
					result = false;
				}
				session = null;
			}
			ServiceLocator sl = ServiceLocator.getInstance();
			ConnectorFactory cfac = (ConnectorFactory) sl.lookup(
					"ConnectorFactory", false);
			if (cfac != null) {
				cfac.shutdown();
			}
		}
		return result;
	}

	/**
	 * Adapts the RemoteSession to the local Session interface for the authorized subject; only
	 * ending the session and the license calls reach the remote side, the other accessors return
	 * fixed values.
	 */
	class SessionWrapper implements Session {
		private RemoteSession remote;
		private Subject sub;

		public SessionWrapper(Subject sub, RemoteSession remote) {
			this.remote = remote;
			this.sub = sub;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#getId()
		 */
		public SessionId getId() {
			// The id comes from the subject's public credentials, not from the remote session.
			return SubjectUtil
					.getPubCred(sub, SessionId.class);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#getSubject()
		 */
		public Subject getSubject() {
			return sub;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#cleanup()
		 */
		public void cleanup() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#getNotifQueue()
		 */
		public int getNotifQueue() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#getNotifSubscriptions()
		 */
		public int getNotifSubscriptions() {
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#getLoginTime()
		 */
		public Date getLoginTime() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#getClientName()
		 */
		public String getClientName() {
			return "";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#getLicenses()
		 */
		public String getLicenses() {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#endSession()
		 */
		public void endSession() throws Exception {
			remote.endSession();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#endSession(boolean,
		 *      java.lang.String)
		 */
		public void endSession(boolean informClient, String logMessage) {
			try {
				remote.endSession();

			} catch (RemoteException e) {
				// Unlike the no-argument endSession, remote failures are logged and swallowed, and
				// informClient and logMessage are not used.
				log.error("endSession", e);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#acquireLicense(java.lang.String)
		 */
		public boolean acquireLicense(String feature) throws Exception {
			return remote.acquireLicense(feature);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see no.dravivio.common.as.Session#releaseLicense(java.lang.String)
		 */
		public void releaseLicense(String feature) throws Exception {
			remote.releaseLicense(feature);
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Session [" + remote + "]");
			return sb.toString();
		}
	}

	/**
	 * Precedence is the profile's "host", then the stored server preference, then "localhost".
	 */
	private String getDefaultHost() {
		String host = null;
		// Try to read host from the profile
		Properties options = ApplicationRunner.getCurrentProfile();
		if (options != null) {
			host = options.getProperty("host", null);
		}
		if (host == null) {
			host = getDefaultValue(PREFS_SERVER);
		}
		if (host == null)
			host = DEFAULT_HOST;
		return host;
	}

	protected int getDefaultPort() {
		int port = DEFAULT_PORT;
		Properties options = ApplicationRunner.getCurrentProfile();
		if (options != null) {
			String portStr = options.getProperty("RMIRegistry.port");

			try {
				// A missing or non-numeric RMIRegistry.port makes parseInt throw, leaving 13170.
				port = Integer.parseInt(portStr);
			} catch (Exception e) {
				// Ignore, default value will be used
			}
		}
		return port;
	}

}
