/*
 * A virtual file that can hold a ResourceDescriptor and takes its URL from that resource. It is
 * built from a path alone, from a resource (using the resource name as path), or from both.
 */
package no.dravivio.client.appl.dbbrowser.file;

import java.net.MalformedURLException;
import java.net.URL;

import no.dravivio.client.gui.file.AxxVirtualFile;
import no.dravivio.common.ResourceDescriptor;

public class DBbrowserFile extends AxxVirtualFile {
            
	protected ResourceDescriptor resource = null;
	
    /**
     * Creates a new <code>DBbrowserFile</code>
     * @param pathname a <code>String</code> path
     */
    public DBbrowserFile(String pathname) {
        super(pathname);
    }

    /**
     * Reads resource.getName(), so the resource must not be null here.
     */
    public DBbrowserFile(ResourceDescriptor resource) {
        super(resource.getName());
        this.resource = resource;
    }

    public DBbrowserFile(ResourceDescriptor resource, String pathname) {
        super(pathname);
        this.resource = resource;
    }
    
    public void setResource(ResourceDescriptor resource) {
        this.resource = resource;
    }
    
    public ResourceDescriptor getResource() {
        return resource;
    }
    
    /**
     * Needs a resource set by a resource constructor or by setResource, since the URL comes only
     * from it.
     */
    public URL toURL()
        throws MalformedURLException {
        return resource.getURL();

    }
    
}
