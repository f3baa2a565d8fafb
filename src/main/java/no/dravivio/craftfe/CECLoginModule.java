package no.dravivio.craftfe;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import no.dravivio.client.startup.Focus;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.user.DefaultUserContext;
import no.dravivio.im.CraftLoginModule;
import no.dravivio.mgt.security.ObjectCallback;

public class CECLoginModule extends CraftLoginModule {

  /** holds the URL used to bind this object to the rmiRegistry. This
      can be used to deregister this object from the rmiRegistry on logout. */ 
  private String rmiObjectUrl;

  /**
  * Authenticate the user by retrieving the CallbackObject from callbacks[0].
  * @return true if the authentication was successful, false if it was
  * unsuccessful.
  * @exception LoginException is thrown if there is a failure in 
  * this LoginModule's login process.
  */
  public boolean login() throws LoginException
  {
      boolean result;

      Properties cl = ApplicationRunner.getCommandLineProperties();

      String registryUrl = cl.getProperty("register");

      // Without a "register" property this falls back to the normal interactive login.
      if (registryUrl == null) {
          result = super.login();
      } else {

          // this is everything that the GUI normally handles
          // and removed all the prompting bits and such
          // @TODO if any wrong parms are passed, throw exception

          // use objectCallback expects an argument which is the class its supposed to be returning 
          ObjectCallback logging       = new ObjectCallback(CallbackObject.class);
          ObjectCallback focus         = new ObjectCallback(Focus.class);

          String ip = cl.getProperty("ip");

          String community = cl.getProperty("community");


          // one callback object, one focus object
          Callback[] callbacks = { logging, focus};

          // use a callbackHandler to fill out the callbacks
          try {
          CallbackHandler callbackHandler= getCallbackHandler();
          // The handler has to fill both callbacks; a handler that does not support one throws
          // UnsupportedCallbackException.
          callbackHandler.handle(callbacks);

              CallbackObject cb = (CallbackObject)logging.getObject();

              // run in unauthenticated context
              new DefaultUserContext("preLogin",cb);

              // register with rmi 
              registerRMI((Focus)focus.getObject(),registryUrl,ip);

              // okay, we think we have everything we need to do a completeLogin() now; the user is
              // the one the front end starts the craft with (-user), as the craft's user object needs one
              login(ip, cl.getProperty("user", ""), community);

              result=true;
              
          }catch (UnsupportedCallbackException uce){
              // this should really not happen. It may happen because of application errors 
              log.error("One of the callbacks was not supported ",uce);
              throw new LoginException(uce.getMessage());
          } catch (IOException e) {
              throw new LoginException(e.getMessage());
          } 
      }

      return result;

  }

  public boolean logout() throws LoginException
  {
      // deregister rmiregistry 
      if (rmiObjectUrl != null) {
          // Only unbinds when registerRMI succeeded; a failed bind leaves rmiObjectUrl null.
          cleanupRMI();
      }

      // call original logout so we get the rest of the cleaning up done 
      return super.logout();
  }



    protected String registerRMI(Focus focus, String registryUrl, String ip)
    {
	String name; 
	// The name has the form "<registry url>craft:<ip>", which is the same form CraftFrontEnd uses
	// in lookups.
	name = registryUrl+"craft:"+ip;
	try {
	    try {
	      Naming.bind(name, focus);
	    }
	    catch (AlreadyBoundException e) {
		// An existing binding for the same ip is replaced rather than treated as an error.
		Naming.rebind(name, focus);
	    }

            rmiObjectUrl = name;
            if (log.isDebugEnabled()) {
                log.debug("success: bound " + name);
            }

	} catch (RemoteException e) {
            log.error("registerRMI: remote exception", e);
	} catch (MalformedURLException murle) {
	    log.warn("malformed URL in registerRMI");
	}

	// The name is returned even when binding failed, so the caller cannot use it as proof of
	// success.
	return name;
    }


    /**
    * partner to registerRMI 
    */
    protected void cleanupRMI()
    {
	/* this is really better done by the focus thing via an event */
	try {
	    // A RemoteException is ignored, and in every case rmiObjectUrl is left set.
	    Naming.unbind(rmiObjectUrl);

            if (log.isDebugEnabled()) {
                log.debug("success: unbound: " + rmiObjectUrl);
            }

	} catch (RemoteException e) {
	    // ignored
	} catch (MalformedURLException murle) {
	    log.warn("malformed URL in registerRMI: " + rmiObjectUrl);
	} catch (NotBoundException nbe) {
	    log.warn("registerRMI: not bound: " + rmiObjectUrl, nbe);
	}
    }
}
