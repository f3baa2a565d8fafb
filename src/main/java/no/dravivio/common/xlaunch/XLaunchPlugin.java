package no.dravivio.common.xlaunch;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;

import no.dravivio.common.Logger;
import no.dravivio.common.rpc.AxxRpcException;
import no.dravivio.common.rpc.AxxRpcHandler;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Helper class for implementing xlaunch plugins.
 * <p>
 * This class should be subclassed in order to create custom xlaunch plugins.
 * All xlaunch plugins must implement the following methods :
 * <ul>
 * <li><tt>public void setApplication( Object o )</tt></li> : Called by application handler to provide
 *  the plugin with a reference to the running application instance so that xlaunch initiated 
 *  operations can be performed on the correct instance (if there is more than one instance for the
 *  given application running).
 * <li><tt>public ArgumentParser getArgumentParser()</tt> : Returns the custom argument parser
 *  for this xlaunch plugin. All xlaunch plugins for the NMS system should extended the 
 *  ArgumentParser class and this method must reference the custom class 
 * </ul>
 */
public abstract class XLaunchPlugin implements AxxRpcHandler {
    
    /**
     * XMLRPC client for talking to the instance manager.
     */
    private XmlRpcClient xmlrpc;
    
    private Logger log = Logger.getLogger( getClass() );

    /**
     * Implementation must return an xlaunch argument parser so that the plugin will be able
     * to extract information from the xlaunch commandline.
     */
    public abstract ArgumentParser getArgumentParser();
    
    /**
     * Obtain/create an XMLRPC client for sending requests to the Instance Manager.
     */
    private synchronized XmlRpcClient getXmlRpcClient( Hashtable args ) {
        // The client is created once and reused; if the location is malformed it stays null and
        // every later call retries parsing it.
        if ( xmlrpc == null ) {
            String location = getArgumentParser().getInstanceManagerLocation( args );
            log.info("InstanceManager is at " + location );
            // A malformed location is only logged, so callers must check the returned client for
            // null.
            try { xmlrpc = new XmlRpcClient(location); }
            catch ( MalformedURLException ex ) { log.error("Malformed URL (" + location + ")."); }
        }
        return xmlrpc;
    }
    
    /**
     * Used by application handler to register with the instance manager. All xlaunch plugins
     * will have to register with the instance manager in order to receive messages from it.
     *
     * This operation sends an xmlrpc request message to the instance manager asking it to 
     * register the application as a managed instance. If the instance is successfully registered,
     * the InstanceManager will invoke the appropriate xlaunch messages in order to manage the 
     * instance.
     *
     * @return       returns true if the application was successfully registered. False otherwise.
     */
    public boolean register( Hashtable args ) {
        
        log.info("Registering to InstanceManager as XLaunch application " + 
                        ArgumentParser.getApplicationName( args ));
        
        // The client is built from the first args seen; later calls with a different instance
        // manager location keep talking to the first one.
        xmlrpc = getXmlRpcClient( args );

        if ( xmlrpc == null ) {
            log.error("Cannot register to InstanceManager!");
            return false;
        }
        Vector v = new Vector();
        try {
            // The register request sends exactly two parameters in this order: the instance key,
            // then the local server location.
            v.addElement( getArgumentParser().getKey( args ) );
            v.addElement( getArgumentParser().getLocalServerLocation( args ) );
            // A non-Boolean reply throws ClassCastException, and a null reply throws
            // NullPointerException, which is not caught here.
            Boolean result = (Boolean) xmlrpc.execute( "InstanceManager.register", v );
            return result.booleanValue();
        } catch ( AxxRpcException ex ) {
            // Every failure below is only logged at debug level and ends in the false return.
            log.debug("RPC error : " + ex.getCause() );
        } catch ( XmlRpcException ex ) {
            log.debug("Error from XMLRPC server : " + ex.getCause() );
        } catch ( IOException ex ) {
            log.debug("Failed to contact the InstanceManager! " + ex.getCause() );
        } catch ( ClassCastException ex ) {
            log.debug("Unexpected answer from InstanceManager : " + ex.getCause() );
        }
        return false;
    }
    
    /**
     * Used by application handler to deregister the application with the instance
     * manager. 
     *
     * When an application instance managed by an xlaunch plugin shuts down, it should 
     * register with the instance manager in order for the instance manager to update 
     * the state of the xlaunch plugin. 
     *
     * <b>Note</b> : This method will not initiate instance shutdown procedures. 
     * It will only notify the instance manager that shutdown has completed. 
     * Initiating application shutdown must be initiated by the application itself 
     * from the application frontend.
     *
     * @return       returns true if the application was successfully deregistered. 
     *               False otherwise.
     */
    public boolean deregister( Hashtable args ) {
        
        // Reuses the client created by register when there is one, so args here only matter if
        // register was never called.
        xmlrpc = getXmlRpcClient( args );

        if ( xmlrpc == null ) {
            log.error("Cannot de-register with InstanceManager!");
            return false;
        }
        Vector v = new Vector();
        try {
            v.addElement( getArgumentParser().getKey( args ) );
            // Deregistration sends only the instance key.
            Boolean result = (Boolean) xmlrpc.execute( "InstanceManager.deregister", v );
            return result.booleanValue();
        } catch ( AxxRpcException ex ) {
            // Unlike register, failures here are logged at error level.
            log.error("RPC error : " +ex );
        } catch ( XmlRpcException ex  ) {
            log.error("Error from XMLRPC server : " + ex );
        } catch ( IOException ex ) {
            log.error("Failed to contact the InstanceManager!");
        } catch ( ClassCastException ex ) {
            log.error("Unexpected answer from InstanceManager!");
        }
                
        return false;
    }
    
    /**
     * Set a reference to the application object. 
     *
     * This method is invoked by the InstanceManager in order for the xlaunch
     * plugin to have a reference to the application object so that it can 
     * perform application operations on the correct instance of the application object. 
     * For example, if this is an NM plugin, it will have to call a method on the
     * application object to enable the TL1 interface.
     *
     * @param  application is a reference to the application object corresponding to the 
     *               instance that this plugin manages. 
     */
    public abstract void setApplication( Object application );
}
