/*
 * Sends a start command for an application to a remote xlaunch receiver over XML-RPC, and checks
 * with ping whether a receiver answers. Each call builds a new client from the given location, and
 * any failure or non-Boolean reply becomes false.
 */
package no.dravivio.common.xlaunch;

import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;

import no.dravivio.common.Logger;

import org.apache.xmlrpc.XmlRpcClient;

/**
 * XMLRPC Xlaunch plugin proxies.
 * <p>
 * Proxy plugins that send XMLRPC messages to the xlaunch command receivers.
 */
public abstract class XMLRPCXLaunchPluginProxy implements XLaunchPluginProxy {
    
    protected Logger log = Logger.getLogger( getClass() );
    
    public boolean execute( Hashtable args, String loc ) {
        
        try {
            XmlRpcClient client = new XmlRpcClient ( loc );

            Vector v = new Vector();
            v.addElement( args );
            String module = ArgumentParser.getApplicationName( args );
            // The remote method is chosen per application: for an application name X the call is
            // "X.execute", with the whole argument table as its single parameter.
            Object o = client.execute(module+".execute", v );
            if ( !(o instanceof Boolean) ) return false;
            else { return ((Boolean) o).booleanValue(); }
        } catch ( MalformedURLException ex ) { 
            log.info("Invalid URL : " + loc );
            return false; 
        }
      catch  ( Exception ex ) { 
            log.info("Unexpected exception : " + ex.toString() );
            return false; 
      }
      
    }
 
    
    public boolean ping( String loc ) {
        try {
            XmlRpcClient client = new XmlRpcClient ( loc );
            
            // Any Throwable, including a malformed location, ends in false rather than
            // propagating.
            Object o = client.execute("ping", null );
            if ( !(o instanceof Boolean) ) return false;
            else { return ((Boolean) o).booleanValue(); }
        } catch ( java.lang.Throwable ex ) { return false; } 
      
    }
    
}
