package no.dravivio.mgt.client;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.mgt.security.ObjectCallback;
import no.dravivio.mgt.security.ServerInstanceCallback;

/**
 * ServerLogon logs the service in through JAAS,
 * using the LoginModules configured for the name of the service profile.
 */
public class ServerLogon extends DefaultBaseService implements CallbackHandler {
	
	private static Logger log = Logger.getLogger();
	private LoginContext loginContext = null;
	
	/**
	 * startup()
	 * 
	 * Logs in through the configured LoginModules 
	 */
    public void startup(){
    	ServiceProperties props = (ServiceProperties)getProperties();
		ServiceProfile profile = props.getServiceProfile();
		String profileName = profile.getName();
    	try {
    		// The profile name selects the JAAS login configuration entry.
    		loginContext = new LoginContext(profileName, this);
			loginContext.login();
			loginContext.getSubject();
			// The base startup runs only after a successful login; a failed login is logged and
			// the service is not started.
			super.startup();
    	} catch (Exception e){
    		log.error("Login failed", e);
    	}
    }

	/**
	 * shutdown()
	 *
	 * Logs out from the LoginModules
	 */
	public void shutdown(){
		super.shutdown();
		try {
			// If login failed loginContext may be null, and this call would then throw.
			loginContext.logout();
		} catch (LoginException e){
			log.debug("Failed logging out", e);
		}
	} 
	
	/**
	 * handle()
	 *
	 * CallbackHandler implementation. 
	 * Mainly used for setting default-values to the class properties sent in the ServiceProfile
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException{
		for(int i = 0; i < callbacks.length; i++){
			if(callbacks[i] instanceof TextOutputCallback){
				TextOutputCallback toc = (TextOutputCallback)callbacks[i];
				log.info("TextOutputCallback:" + toc.getMessage());
			} else if(callbacks[i] instanceof ServerInstanceCallback){
				ServerInstanceCallback sic = (ServerInstanceCallback)callbacks[i];
				sic.setName(sic.getDefaultName());
			} else if(callbacks[i] instanceof PasswordCallback){
				PasswordCallback pwc = (PasswordCallback)callbacks[i];
				// A missing password property becomes an empty password.
				String passwd = getProperties().getProperty("password");
				if(passwd == null){
					passwd = "";
				}
				pwc.setPassword(passwd.toCharArray());
			} else if(callbacks[i] instanceof NameCallback){
				NameCallback nac = (NameCallback)callbacks[i];
			    String val;
				// A NameCallback with prompt "server" gets the host property; any other prompt
				// gets the user property, and a missing value falls back to the callback's default
				// name.
				if(nac.getPrompt().equals("server")){
					val = getProperties().getProperty("host");
				} else {
					val = getProperties().getProperty("user");
				}
				if(val == null){
				   val = nac.getDefaultName();
				}
				nac.setName(val);
			} 
			// This is a separate if, not part of the chain above, so an ObjectCallback is checked
			// even after an earlier branch.
			if (callbacks[i] instanceof ObjectCallback) {
				ObjectCallback oc = (ObjectCallback)callbacks[i];
				Class clazz = oc.getWantedClass();
				// Only a request for CallbackObject is answered; any other wanted class rejects
				// the whole callback set.
				if (clazz.equals(CallbackObject.class)) {
						oc.setObject(new NoOpCallbackObject());
				}
				else 
					throw new UnsupportedCallbackException(callbacks[i],
				                           "Unrecognized ObjectCallback");
			}
		}
	}
	
	/**
	 * getLoginContext()
	 * 
	 * @return The LoginContext that was struck against the AS when creating this service.
	 */
	public LoginContext getLoginContext() {
		return this.loginContext;
	}
	
	/**
	 * Used per default when asking for information from user (questions from server)
	 */	
	class NoOpCallbackObject implements CallbackObject { 
		public void msg(Msg message){} 
		public void callback(Object object){}
	}	
}
