/*
 * Reworks the tabbed summary page into a CardLayout that flips between the HTML summary and a
 * progress view. The progress view holds the log text and a progress bar of its own. getComponent
 * lets SummaryPage build its parts, then rehouses its two scroll panes as cards. getStatus ties
 * the status to the local bar, and the show methods switch cards instead of tabs.
 */
package no.dravivio.client.gui.wfwizard.pages;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import no.dravivio.client.gui.EntryBorder;
import no.dravivio.client.gui.wfwizard.WorkflowStatus;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.as.ApplicationRunner;

/**
 * A simple summary page that switches between an HTML summary
 * and a progress view with its own progress bar.
 */
public abstract class SimpleSummaryPage extends SummaryPage implements ICleanUp {	
	protected static final String SUMMARY_PAGE = "Summary";
	protected static final String PROGRESS_PAGE = "Progress";
	
	protected CardLayout cardLayout;	
	protected JProgressBar progressBar;	
	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return "This step completes the configuration process. "+
			"Please verfiy that the configuration listed in the summary "+
			"below is the one you want to commit. "+			
			"Press Finish to set this configuration on the selected network element.";			
	}

	/**
	 * Returns the page component.
	 */
	public Component getComponent() {
		if (panel == null) {
			super.getComponent();			
			
			JPanel center = (JPanel)getCenter();			
			// Removes the tabbed pane that SummaryPage put here, so the scroll panes it created
			// can be added again as cards.
			center.removeAll();			
			
			center.setLayout(cardLayout = new CardLayout());
			
			htmlScrollPane.setBorder(new EntryBorder());
			
			JPanel progressPanel = new JPanel(new GridBagLayout());
			progressPanel.setOpaque(false);
			
			progressScrollPane.setBorder(new EntryBorder());
			this.progressBar = new JProgressBar();
			
			progressPanel.add(progressScrollPane, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,0,10,0),0,0));
			progressPanel.add(progressBar, new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
			
			// Card names must match the constants that showSummaryComponent and
			// showProgressComponent pass to cardLayout.show.
			center.add(htmlScrollPane, SUMMARY_PAGE);
			center.add(progressPanel, PROGRESS_PAGE);
			
		}
		return panel;
	}

	/**
	 * {@inheritDoc}
	 */
	public WorkflowStatus getStatus() {
		if (status == null) {		
			// Needs getComponent to have run, since progressBar is created there; the status is
			// built once and keeps the bar it received first.
			status = new WorkflowStatus(textArea, progressBar);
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
	 * Show summary panel.
	 * This should be called when about to show summary.
	 */
	protected void showSummaryComponent() {
		cardLayout.show((JPanel)getCenter(), SUMMARY_PAGE);
	}

	
	/**
	 * Show progress panel.
	 */
	protected void showProgressComponent() {
		// Deferred to the event queue, so when this is called from getStatus's own queued task the
		// card switches one task later.
		ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
			public void run() {
				cardLayout.show((JPanel)getCenter(), PROGRESS_PAGE);
			}
		});
	}

}
