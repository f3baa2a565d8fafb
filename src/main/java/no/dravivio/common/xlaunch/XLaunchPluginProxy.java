package no.dravivio.common.xlaunch;

import java.util.Hashtable;

/**
 * Interface for XLaunch Plugins.
 * <p>
 * Xlaunch Plugin proxies are used to start xlaunch instances. The corresponding 
 * proxy plugin objects are used as factory objects for the internal xlaunch server
 * on the xlaunch master computer. The plugin factory class is responsible for mapping
 * application transportName and application descriptor to Xlaunch Plugin classnames (and
 * classes that are loaded into the xlaunch server).
 */
public interface XLaunchPluginProxy {
    
    /** Executes a start command for the plugin application. The command is sent to the
        remote plugin server.
     */
    boolean execute( Hashtable args, String location );

    /**
     * Lets the proxy parse launch arguments without first creating the plugin itself.
     */
    public ArgumentParser getArgumentParser();
}
