/*
 * Maps application names to the class names of a plugin and of its proxy, kept in two tables that
 * share the same upper-cased keys, are filled with five built-in pairs at construction and can be
 * changed later. getPlugin and getProxy load the named class by reflection and create it through
 * its no-argument constructor, so each call returns a fresh object. An unknown name, or any
 * failure to load, create or cast the class, gives null after the exception is printed to standard
 * output.
 */
package no.dravivio.common.xlaunch;

import java.util.Hashtable;

/**
 * Factory pattern for xlaunch plugins.
 * <p>
 * The xlaunch plugin frontend makes use of this factory class to
 * find the xlaunch plugin for a given application, since we need to create
 * an instance of the plugin in order to obtain the correct argument parser.
 */
public class XLaunchPluginFactory {
    
    /**
     * Set lazily by getInstance. The public constructor does not assign it, so an object made with
     * new keeps its own tables apart from the shared one.
     */
    static XLaunchPluginFactory instance;
    
    /**
     * Keys are upper-case application names and values are fully qualified class names.
     */
    private Hashtable plugins = new Hashtable(10);
    private Hashtable proxies = new Hashtable(10);
    
    public static XLaunchPluginFactory getInstance() {
        if ( instance == null )
            instance = new XLaunchPluginFactory();
        return instance;
    }
    
    public XLaunchPluginFactory() {
        
        // Foreach plugin there must exist a corresponding proxy class.

        plugins.put("TEST", "test.dravivio.common.xlaunch.TestXLaunchPlugin");
        proxies.put("TEST", "test.dravivio.common.xlaunch.TestXLaunchPluginProxy");


        plugins.put("AXXCRAFT", "no.dravivio.client.startup.AxxCraftXLaunchPlugin");
        proxies.put("AXXCRAFT", "no.dravivio.client.startup.AxxCraftXLaunchPluginProxy");

        plugins.put("NMCLIENT", "no.dravivio.client.startup.NMClientXLaunchPlugin");
        proxies.put("NMCLIENT", "no.dravivio.client.startup.NMClientXLaunchPluginProxy");

        plugins.put("EMCLIENT", "no.dravivio.client.startup.EMClientXLaunchPlugin");
        proxies.put("EMCLIENT", "no.dravivio.client.startup.EMClientXLaunchPluginProxy");
        // Plugin for GW client
        plugins.put("EMCLIENTGW", "no.dravivio.gw.common.gct.GWClientXLaunchPlugin");
        proxies.put("EMCLIENTGW", "no.dravivio.gw.common.gct.GWClientXLaunchPluginProxy");
                
    }
    
    public XLaunchPlugin getPlugin( String applicationName ) {
        // Lets "nmclient" and "NMClient" both find the NMCLIENT entry; a null name throws
        // NullPointerException here.
        applicationName = applicationName.toUpperCase();
        Object o = plugins.get( applicationName );
        // This is also false when the name has no entry, because get then returns null.
        if ( o instanceof String ) {
            try {
                Class c = Class.forName( (String) o );
                return (XLaunchPlugin) c.newInstance();
            } catch ( Exception ex ) {
                System.out.println(ex);
                return null;
            }
        } else return null;
    }
    
    public XLaunchPluginProxy getProxy( String applicationName ) {
        applicationName = applicationName.toUpperCase();
        Object o = proxies.get( applicationName );
        if ( o instanceof String ) {
            try {
                Class c = Class.forName( (String) o );
                return (XLaunchPluginProxy) c.newInstance();
            } catch ( Exception ex ) {
                System.out.println(ex);
                return null;
            }
        } else return null;
    }
    
    public String registerPlugin( String appName, String className ) {
        appName = appName.toUpperCase();
        // Returns the class name previously stored under that name, or null if there was none; the
        // proxy table is left unchanged.
        return (String) plugins.put( appName, className );
    }
    
    public String deregisterPlugin( String appName ) {
        appName = appName.toUpperCase();
        return (String) plugins.remove( appName );
    }
    
    public String registerPluginProxy( String appName, String className ) {
        appName = appName.toUpperCase();
        return (String) proxies.put( appName, className );
    }
    
    public String deregisterPluginProxy( String appName ) {
        appName = appName.toUpperCase();
        return (String) proxies.remove( appName );
    }
}
