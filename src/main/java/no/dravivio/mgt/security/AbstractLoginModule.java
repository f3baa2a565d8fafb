package no.dravivio.mgt.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import no.dravivio.common.Logger;

/**
 * 
 * This is the superclass for login modules. It has features to read and
 * write common information to the local Preferences and takes care of some
 * other common stuff.
 * 
 */
public abstract class AbstractLoginModule implements LoginModule {

	public static class LoginCancelled extends LoginException {
		private static final long serialVersionUID = -6378304819887590749L;

		public LoginCancelled(String msg) {
			super(msg);
		}

	}
	
	private static Logger log = Logger.getLogger();
	
	private Subject subject;

	private CallbackHandler callbackHandler;

	private Map<String, ?> options;

	/**
	 * The shared state map is ignored; only the subject, the handler and the options are kept.
	 */
	public void initialize(Subject subj, CallbackHandler callHandler,
	        Map<String, ?> sharedState, Map<String, ?> opts) {
		this.subject = subj;
		this.callbackHandler = callHandler;
		this.options = opts;
	}
	
	public CallbackHandler getCallbackHandler() {
		return callbackHandler;
	}
	
	public Map<String, ?> getOptions() {
		return options;
	}
	
	public Subject getSubject() {
		return subject;
	}

	/**
	 * Update the subject credentials and principals.
	 */
	protected void updateSubject(Subject authorized) {
		// Adds to the subject given in initialize, so initialize must have run first; private
		// credentials are not copied.
		subject.getPublicCredentials().addAll(authorized.getPublicCredentials());
		subject.getPrincipals().addAll(authorized.getPrincipals());
	}

	/**
	 * Read default value from Preferences.
	 * 
	 * @param id
	 * @return the default value, if previously set, or null if not set.
	 */
	protected String getDefaultValue(String id) {
		Preferences prefs = getLoginPrefs();
		// The default is stored under the key "<id>.DEFAULT", the same key setPrefsList writes.
		return prefs.get(id + ".DEFAULT", null);
	}

	/**
	 * Returns the "Login" node of the user preferences.
	 */
	private Preferences getLoginPrefs() {
		Preferences userRoot = Preferences.userRoot();
		return userRoot.node("Login");
	}

	/**
	 * Read list from Preferences.
	 * 
	 * @param id
	 * @return a List of values, or an empty ArrayList if no values are found.
	 *         Never null.
	 */
	protected Collection<String> getPrefsList(String id) {
		// Entries are read as "<id>.0", "<id>.1" and so on, stopping at the first missing index.
		// If "<id>.1" is absent, "<id>.2" and later entries are never read.
		final Collection<String> result = new ArrayList<String>(); // default list

		Preferences prefs = getLoginPrefs();

		int idx = 0;
		while (idx >= 0) {
			String val = prefs.get(id + "." + idx, null);
			if (val != null) {
				idx++;
				result.add(val);
			}
			else {
				// Setting idx to -1 ends the loop.
				idx = -1;
			}
		}
		return result;
	}
	
	/**
	 * Saves list in Preferences to be used on startup (login).
	 * 
	 * @param id
	 * @param vals
	 *            the Collection of values to set to the Preferences.
	 */
	protected void setPrefsList(String id, Collection<String> vals, String defVal) {
		if (id == null || "".equals(id)) {
			throw new IllegalArgumentException("The parameter 'id' is mandatory");
		}
		Preferences prefs = getLoginPrefs();
		// A null or empty default leaves any earlier default unchanged.
		if (defVal != null && !"".equals(defVal)) {
			prefs.put(id + ".DEFAULT", defVal);
		}

		if (vals != null) {
			int idx = 0;
			for (Iterator<String> iter = vals.iterator(); iter.hasNext();) {
				String val = iter.next();
				// Null and empty values are skipped without using up an index, so the stored keys
				// stay consecutive from 0 and getPrefsList reads them all back. Keys past the new
				// list's length are not removed.
				if (val != null && !"".equals(val)) {
					prefs.put(id + "." + idx, val);
					idx++;
				}
			}
		}
		try {
			// A flush failure is logged and not thrown, so the caller cannot tell whether the
			// values were saved.
			prefs.flush();
		}
		catch (BackingStoreException e) {
			log.error("Failed writing to user prefs", e);
		}
	}
}
