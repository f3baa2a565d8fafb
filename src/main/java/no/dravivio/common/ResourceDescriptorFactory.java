/*
 * Builds a ResourceDescriptor of a path, named by the path's last element and located by a file
 * URL.
 */
package no.dravivio.common;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Makes ResourceDescriptors of file paths.
 */
public class ResourceDescriptorFactory {

    public static ResourceDescriptor create(String path, boolean directory) {
        File f = new File(path);
        try {
            return new ResourceDescriptor(f.getName(), f.toURI().toURL(), directory);
        } catch (MalformedURLException e) {
            // Turns the checked exception into an unchecked one.
            throw new IllegalArgumentException("No URL for " + path);
        }
    }
}
