package no.dravivio.common;

import java.io.Serializable;
import java.net.URL;

/**
 * A resource (file or directory) of a DirectoryView: its name and where it is.
 */
public class ResourceDescriptor implements Serializable {

    private String name;
    private URL url;
    /**
     * As given by the creator; not checked against the file.
     */
    private boolean directory;

    public ResourceDescriptor(String name, URL url, boolean directory) {
        this.name = name;
        this.url = url;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public URL getURL() {
        return url;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Shows the name only, not the URL.
     */
    public String toString() {
        return name;
    }
}
