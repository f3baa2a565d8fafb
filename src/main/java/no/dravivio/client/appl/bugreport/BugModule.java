/*
 * Contract each bug report plugin meets. BugReport checks isSupported, calls gatherData, shows
 * getUI only if gathering succeeded, and later writes save output into a zip entry named by
 * getFilename.
 */
package no.dravivio.client.appl.bugreport;

import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.IPlugin;

public interface BugModule extends IPlugin {

    public void setApplicationContext(ApplicationContext ac);
    
	public boolean gatherData();
	
	public JComponent getUI();
    public int getOrder();
	
	public void load(InputStream in);
	public void save(OutputStream out) throws Exception;
	
    public String getFilename();
    
	public boolean isSupported();
	
}
