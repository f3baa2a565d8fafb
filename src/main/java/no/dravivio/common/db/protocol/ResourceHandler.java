package no.dravivio.common.db.protocol;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL handler for "res://&lt;path&gt;": the file with that path below the resource folder.
 */
public class ResourceHandler extends URLStreamHandler {
    /**
     * Relative to the working directory.
     */
    private static final String RES_ROOT = "../res/";

    protected URLConnection openConnection(URL u) throws IOException {
        String path = u.toExternalForm().substring("res://".length());
        return new File(RES_ROOT + path).toURI().toURL().openConnection();
    }
}
