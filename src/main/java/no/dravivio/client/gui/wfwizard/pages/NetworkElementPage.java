/*
 * Shows a wizard step where the user picks a network element from a combo box and then sees an
 * HTML report of its current configuration. When the clients.preventNESelection setting is on, no
 * combo is shown and the element is taken from the environment instead. getComponent builds the
 * panel and starts a single worker OpThread. A combo selection, or pageWillBecomeVisible, feeds
 * the chosen MOID into setMOID, which publishes it to the application context and queues a job
 * that sets the workflow value NE and reads NE_CONFIG into the report; cleanUp stops the worker
 * and the combo.
 */
package no.dravivio.client.gui.wfwizard.pages;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxGroupLabel;
import no.dravivio.client.gui.AxxHtml;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.gui.ne.AxxNeComboBox;
import no.dravivio.client.gui.wfwizard.WorkflowPage;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.deploy.ComponentList;
import no.dravivio.mgt.deploy.ComponentListImpl;

/**
 * This page is used to select the NE to configure,
 * and display a report of current configuration parameters.
 */
public class NetworkElementPage extends WorkflowPage implements ICleanUp {
	public static final String ID = "SELECT_NETWORK_ELEMENT";
	
	/**
	 * Stays null when clients.preventNESelection is true, because getComponent then creates no
	 * combo; later code checks for this.
	 */
	AxxNeComboBox combo;
	private AxxHtml report;
	private OpThread opThread;	
	private AxxGroupLabel configTitle;
	/**
	 * Initial text of the configuration group label; setConfigurationTitle may replace it before
	 * or after the label exists.
	 */
	private String title = "Current Configuration";
	/**
	 * Pattern handed to getSupportedNEs when the combo is built; the constructor replaces this
	 * default with its argument.
	 */
	private String id = "unmapped";
	/**
	 * Assigned in pageWillBecomeVisible and used by setMOID for the wait cursor, so that method
	 * must have run before a non-null MOID is set.
	 */
	private DesktopWindow app;
	
	private static Logger log = Logger.getLogger();
	
	/**
	 * Constructor.
	 * @param supportedNeId pattern to use when listing supported network elements
	 */
	public NetworkElementPage(String supportedNeId) {						
		id = supportedNeId;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	public Icon getSmallIcon() {
		return ResourceService.getInstance().getImage("tiny/NetworkElement.gif");
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "Network Element";
	}

	/**
	 * {@inheritDoc}
	 */
	public Icon getIcon() {
		return ResourceService.getInstance().getImage("large/NetworkElement.gif");
	}
		
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		// The wording follows the same setting that decides in getComponent whether a selection
		// combo is shown.
		if (!Env.getInstance().getBoolean("clients.preventNESelection")) {
			return "This step allows you to select the network element you want to configure. General information about the selected "+
				"network element is shown in the 'Selected Network Element' box to the left during the configuration process.";
		}
		return "This step lists the current configuration of the network element. "+
			"General information about the network element is shown in the 'Selected Network Element' box to the left during the configuration process";
	};

	/**
	 * Returns the page component.
	 */
	public Component getComponent() {
		// Builds the content only while the inherited panel field is still null; the local JPanel
		// below is handed to addCenter, and the inherited field is what gets returned.
		if (panel == null) {				
			super.getComponent();
			
			JPanel panel = new JPanel(new GridBagLayout());
			
			if (!Env.getInstance().getBoolean("clients.preventNESelection")) {			
				// If the lookup in getSupportedNEs failed, its null result is passed on to the
				// combo as is.
				combo = new AxxNeComboBox(null, getSupportedNEs(id));
			
				JLabel label = new JLabel("Selected Network Element");			
				panel.add(label, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(20,0,0,5),0,0));
				panel.add(combo, new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(20,0,0,0),0,0));
			}
		
			configTitle = new AxxGroupLabel(title);
									
			report = new AxxHtml();
			AxxScrollPane scrollPane = new AxxScrollPane(report);															
			scrollPane.setBorder(new AxxFormBorder());							
					
			panel.add(configTitle, new GridBagConstraints(0,1,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(20,0,0,0),0,0));
			panel.add(scrollPane, new GridBagConstraints(0,2,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(5,0,0,0),0,0));			
			
			panel.setOpaque(false);
			addCenter(panel);	
			
			if (combo != null) {
				// Clearing the selection before the listener is attached means this reset does not
				// reach setMOID.
				combo.setSelectedItem(null);
				combo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {				
						MOID m = combo.getSelectedNE();
						setMOID(m);
					}
				});
			}
					
			// One worker per page: setMOID queues report jobs on it and cleanUp ends it.
			opThread = new OpThread(getId(), 1);			
			opThread.start();
		}
		return panel;		
	}

	/**
	 * {@inheritDoc}
	 */
	public void pageWillBecomeVisible() {
		super.pageWillBecomeVisible();
		app = getApplicationContext().getDesktopWindow();
		// With selection disabled the MOID comes from the environment, and the cached flag makes
		// this happen only on the first visit.
		if (Env.getInstance().getBoolean("clients.preventNESelection") && !isCached()) {
			setMOID((MOID)Env.getInstance().getObject("EQUIPMENT.MOID"));
			setCached(true);
		}					
	}
	
	/**
	 * Publishes the MOID as the active one even when it is null, but only a non-null MOID starts a
	 * report job, so null leaves the previous report text in place.
	 */
	private void setMOID(MOID moid) {
		ApplicationContext appContext = getApplicationContext();		
		if (appContext != null) {
			appContext.setActive(MOID.class, moid);
		}		
		if (moid != null) {

			report.setText("Please wait while generating report...");
			app.setCursor(Cursor.WAIT_CURSOR);
			report.setCursor(app.getWorkingCursor());							
			
			// Drops the job for a previously selected element before queuing the job for the new
			// one.
			opThread.cancelCurrent(false);			
			opThread.addOp(new Operation() {
				public Object execute() {
					try {
						// Later log lines give elapsed time since this point; for example, a set
						// step taking 40 ms logs Time:40 before the report fetch.
						long time1 = System.currentTimeMillis();
						log.debug("Time:0 - Set NE - "+moid);
						set("NE", moid);
						
						long time = System.currentTimeMillis();
						log.debug("Time:"+(time-time1)+" - Get report - "+moid);
						
						// NE is set first and NE_CONFIG is read after it, so the report belongs to
						// the element just set.
						final String rep = (String)get("NE_CONFIG");
						
						time = System.currentTimeMillis();
						log.debug("Time:"+(time-time1)+" - Update GUI - "+moid);
						
						report.setText(rep);
						
						time = System.currentTimeMillis();
						log.debug("Time:"+(time-time1)+" - Finished - "+moid);						
					} catch (Throwable t) {						
						log.warn("Failed to load summary", t);
					} finally {
						// Runs whether the job succeeded or threw, restoring both cursors on the
						// event queue.
						ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
							public void run() {									
								app.setCursor(null);										
								report.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));				
							}
						});	
					}
					
					return null;
				}
			});										
		} 
	}

	/**
	 * Ends the worker thread and cleans up the combo box.
	 */
	public void cleanUp() {
		// The null checks cover cleanUp running before getComponent; the combo check also covers
		// the selection-disabled case.
		if (opThread != null) {
			opThread.endThread();
		}
		if (combo != null) {
			combo.cleanUp();
		}
	}
	
	/**
	 * Sets the title of the config box.
	 */
	protected void setConfigurationTitle(String title) {
		// Stored so that a label built later uses it; an existing label is updated at once.
		this.title = title;
		if (configTitle != null) {
			configTitle.setText(title);
		}
	}
	
	/**
	 * Finds a list of supported network elements.
	 * <p>
	 * This method is called with the pattern defined in the
	 * constructor in order to find a list of supported
	 * network elements.
	 */
	protected String[] getSupportedNEs(String id) {		
		// Returns null if the component lookup throws, and the error is only logged.
		String[] supported = null;
		try {
			ComponentList cmpList = ComponentListImpl.getInstance();
			Set cmpIds = cmpList.getComponentNames("NE", "Wizards", 1, id);		
			supported = cmpList.setToArray(cmpIds);
		} catch (Throwable t) {
			log.error("Unable to get list of supported network elements", t);
		}
		return supported;
	}	
}
