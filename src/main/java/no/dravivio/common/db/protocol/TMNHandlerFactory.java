package no.dravivio.common.db.protocol;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;

/**
 * Factory of the URL stream handlers of the storage protocols (e.g. "map://..."), installed as
 * the URL stream handler factory of the process.
 */
public class TMNHandlerFactory implements URLStreamHandlerFactory {
    private static Logger log = Logger.getLogger(TMNHandlerFactory.class);
    private static TMNHandlerFactory instance;

    private Map<String, Class> handlers = new HashMap<String, Class>();

    public static synchronized TMNHandlerFactory getInstance() {
        if (instance == null) {
            instance = new TMNHandlerFactory();
            // The JVM accepts a URL stream handler factory only once and throws an Error on a
            // second call. So the factory must be installed here and nowhere else.
            URL.setURLStreamHandlerFactory(instance);
        }
        return instance;
    }

    /**
     * Makes URLs of the protocol be handled by instances of the given URLStreamHandler class.
     */
    public synchronized void addHandlerClass(String protocol, Class handlerClass) {
        // java.net.URL keeps the handler it first gets for a protocol, so register before any URL
        // of that protocol is made.
        handlers.put(protocol, handlerClass);
    }

    /**
     * Returns a handler for the protocol, or null to leave it to the default handlers.
     */
    public synchronized URLStreamHandler createURLStreamHandler(String protocol) {
        Class handlerClass = handlers.get(protocol);
        if (handlerClass == null) {
            return null;
        }
        try {
            // A new handler per call; the class needs a public no-argument constructor.
            return (URLStreamHandler) handlerClass.newInstance();
        } catch (Exception e) {
            log.error("Could not create handler for protocol " + protocol, e);
            // Returning null lets java.net.URL fall back to its built-in handlers.
            return null;
        }
    }
}
