/*
 * Wizard page that reports a long operation with a step list carrying tick icons, a message and a
 * progress bar, each hidden until first used. The caller sets the steps with setList and then
 * calls tickNext once for each finished step, in order. setProgress moves the bar and shows the
 * percentage in the wizard title, and done replaces it with "Done".
 */
package no.dravivio.client.gui.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;

import no.dravivio.client.gui.AxxMultilineLabel;
import no.dravivio.client.gui.IProgress;

public class ProgressPage extends WizardPage implements IProgress {
	private GridBagLayout gridBagLayout = new GridBagLayout();

	private AxxMultilineLabel text = new AxxMultilineLabel(true);
	private JList list = new JList();
	private JProgressBar progress = new JProgressBar();

	private CellRenderer renderer = new CellRenderer();

	public ProgressPage() {
		this("<title>", "<description>");
	}

	public ProgressPage(String title, String description) {
		super(title, description);
		text.setBackground(SystemColor.control);
		text.setVisible(false) ;

		list.setVisible(false);
		progress.setVisible(false);

		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Set after layout; tickNext later casts the model to Model to fire redraws.
		list.setModel(new Model());

		// Replaces the renderer made at the field declaration, so the list and tickNext share this
		// one instance.
		list.setCellRenderer(renderer = new CellRenderer());

	}

	// component initialization
	private void jbInit() throws Exception  {
		list.setBackground(SystemColor.control);
		this.setLayout(gridBagLayout);
		progress.setPreferredSize(new Dimension(200, 20));
		text.setHorizontalAlignment(JLabel.CENTER);

		int y = 0;		
		add(list, 
			new GridBagConstraints(
				0, y++, 
				1, 1, 
				0.0, 0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, 
				new Insets(5, 0, 0, 0), 
				0, 0));


		add(text, 
			new GridBagConstraints(
				0, 
				y++, 
				1, 1, 
				1.0, 0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(20, 0, 0, 0), 
				0, 0));

		add(progress, 
			new GridBagConstraints(0, y++, 
				1, 1, 
				0.0, 0.0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE, 
				new Insets(10, 0, 0, 0), 
				0, 0));

	}
	
	public void setText(String value) {
		text.setVisible(true);
		text.setText(value);
	}

	public void setList(String[] items) {
		list.setVisible(true);
		((DefaultListModel) list.getModel()).removeAllElements();
		for (int i=0;i<items.length; i++) {
			((DefaultListModel) list.getModel()).addElement(items[i]);
		}
		// Resizes the icon slots to the new item count and blanks them all.
		clearTicks();
	}

	public void tickNext(int value) {
		AbstractButton finish = getFinishButton();

		// Marks the next unticked step and then redraws all rows so the new icon shows.
		renderer.tick(value);
		((Model) list.getModel()).fireContentsChanged();  

		// A value of -1 shows the error icon and also reveals the finish button, if the wizard has
		// one.
		if (value == -1 && finish != null) {
			finish.setVisible(true); 
		}
	}

	public void clearTicks() {
		renderer.clearTicks(list.getModel().getSize());
	}

	public void setProgress(int value) {
		progress.setVisible(true);
		progress.setValue(value);		
		// For example, 40 moves the bar to 40 and sets the title to "40%".
		setWizardTitle(String.valueOf(value)+"%");
	}

	public void details() { }
	public void done() {
		setWizardTitle("Done");
	}

	protected void pageWillBecomeVisible(int step) {
		setWizardTitle("Working...");
	}

}
