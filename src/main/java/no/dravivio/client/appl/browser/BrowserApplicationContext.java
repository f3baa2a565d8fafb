/*
 * Registers the Browser window class under the name "Browser" through ViewerApplicationContext.
 */
package no.dravivio.client.appl.browser;

import no.dravivio.client.appl.viewer.ViewerApplicationContext;

public class BrowserApplicationContext extends ViewerApplicationContext
{

    public BrowserApplicationContext() {
        super("Browser", Browser.class);
    }
    
}
