/*
 * Builds a wizard step with two tabs, an HTML summary and a read-only progress log. The summary is
 * filled on a worker thread each time the page is about to show: pageWillBecomeVisible starts the
 * OpThread on first use and queues a job that reads the workflow value under ID and posts it to
 * the HTML view on the event queue. getStatus hands out a WorkflowStatus that writes to the log
 * and to the desktop status bar's progress bar, and switches to the progress tab. cleanUp ends the
 * worker.
 */
package no.dravivio.client.gui.wfwizard.pages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

import no.dravivio.client.gui.AxxHtml;
import no.dravivio.client.gui.AxxTextArea;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.gui.forms.TabbedPaneUI;
import no.dravivio.client.gui.wfwizard.ActivityPage;
import no.dravivio.client.gui.wfwizard.WorkflowPage;
import no.dravivio.client.gui.wfwizard.WorkflowStatus;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.resource.ResourceService;

/**
 * Summary page showing an HTML summary and a progress log in tabs.
 */
public abstract class SummaryPage extends WorkflowPage implements ICleanUp {
	/**
	 * Page ID, which is also the workflow key that pageWillBecomeVisible reads the summary from.
	 */
	public static final String ID = "SUMMARY";
	
	protected AxxHtml html;
	protected JTabbedPane pane;
	protected AxxTextArea textArea;	
	protected WorkflowStatus status;
	protected OpThread opThread;
	protected JScrollPane htmlScrollPane;
	protected JScrollPane progressScrollPane;
	
	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	public Icon getIcon() {
		return ResourceService.getInstance().getImage("large/Report.gif");
	}

	/**
	 * {@inheritDoc}
	 */
	public Icon getSmallIcon() {
		return ResourceService.getInstance().getImage("tiny/Report.gif");
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return "Summary";
	}

	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return "This step completes the configuration process. "+
			"Please verify that the configuration listed in the summary "+
			"below is the one you want to commit. "+
			"If necessary, you can go back to any of the previous steps "+
			"and make changes. "+
			"Note that only edited attributes will be processed and shown in the summary.\n\n"+
			"Press Finish to set this configuration on the selected network element.";
	}

	/**
	 * Returns the page component.
	 */
	public Component getComponent() {
		if (panel == null) {				
			super.getComponent();
			
			JPanel center = new JPanel(new GridBagLayout());
			center.setOpaque(false);	
			
			pane = new JTabbedPane();
			
			html = new AxxHtml();
			html.setOverrideFont(true);
			
			
			textArea = new AxxTextArea();
			textArea.setEditable(false);
			textArea.setLineWrap(true);
			
			htmlScrollPane = new JScrollPane(html);
			// Tab order matters: Summary is index 0 and Progress is index 1, the indexes the show
			// methods select.
			pane.add("Summary", htmlScrollPane);
			htmlScrollPane.setBorder(null);			
			htmlScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);			
			
			progressScrollPane = new JScrollPane(textArea);
			progressScrollPane.setBorder(null);
			
			center.setPreferredSize(new Dimension(50,50));
			pane.add("Progress", progressScrollPane);
			pane.setBackground(Color.white);
			pane.setUI(new TabbedPaneUI(AxxFormBorder.BORDER_COLOR, ActivityPage.BACKGROUND));			
			
			center.add(pane, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));						
			
			addCenter(center);			
		}
		return panel;
	}

	/**
	 * {@inheritDoc}
	 */
	public WorkflowStatus getStatus() {
		if (status == null) {
			DesktopWindow app = DesktopWindow.getDesktopWindow(textArea);
			// Requires textArea to sit inside a desktop window, so the component from getComponent
			// must already be shown there; the status bar's component at index 1 is cast to
			// JProgressBar.
			status = new WorkflowStatus(textArea, (JProgressBar)app.getStatusbar().getComponent(1));
		}
		
		// clear previous text 
		ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
			public void run() {
				textArea.setText("");
				showProgressComponent();				
			}
		});		
		return status;
	}

	/**
	 * Pre-loads the report before the page becomes visible.
	 */
	public void pageWillBecomeVisible() {
		super.pageWillBecomeVisible();
		
		// create op thread if not done
		if (opThread == null) {
			// Created lazily because cleanUp sets the field to null, so a later visit starts a new
			// worker.
			opThread = new OpThread(this.getClass().getName(), 1);
			opThread.start();
		}
		
		html.setText("Please wait while loading summary...");
		
		opThread.addOp(new Operation() {
			public Object execute() {
				// A null value posts nothing, so the wait text stays.
				final Object value = get(ID);
				if (value != null) {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
						public void run() {
							html.setText(value.toString());
							// Moves the caret to the start so the view shows the top of the
							// summary.
							html.setCaretPosition(0);
						}
					});		
				}
				
				return null;
			}
		});	
		
		// On a repeat, cached visit the selected tab is left as it was.
		if (!isCached()) {
			showSummaryComponent();
		}
	}

	/**
	 * Ends the worker thread.
	 */
	public void cleanUp() {
		if (opThread != null) {
			opThread.endThread();
			opThread = null;
		}
	}
	
	/**
	 * Show summary panel.
	 * This should be called when about to show summary.
	 */
	protected void showSummaryComponent() {
		pane.setSelectedIndex(0);
	}

	
	/**
	 * Show progress panel.
	 */
	protected void showProgressComponent() {
		pane.setSelectedIndex(1);
	}

}
