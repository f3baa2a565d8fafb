/*
 * Base welcome page for the workflow wizards. On first request it builds a grid panel with the
 * info text at the top and an empty filler far below. The filler takes all spare height and keeps
 * the content pinned to the top. Subclasses can place extra rows between the two. The id, name and
 * information icons are fixed.
 */
package no.dravivio.client.gui.wfwizard.pages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxMultilineLabel2;
import no.dravivio.client.gui.wfwizard.ActivityPage;
import no.dravivio.common.resource.ResourceService;

public abstract class WelcomePage extends ActivityPage {

	public static final String ID = "WELCOME";
	private String info;

	private JPanel center;

	public WelcomePage() {
		// With no info text the top label is empty.
		this("");
	}

	public WelcomePage(String info) {
		this.info = info;
	}

	public Component getComponent() {
		// The inherited panel is built only once; later calls return the same panel unchanged.
		if (panel == null) {
			super.getComponent();
			center = new JPanel(new GridBagLayout());
			center.setOpaque(false);

			AxxMultilineLabel2 text = new AxxMultilineLabel2();
			text.setText(info);
			
			center.add(
				text,
				new GridBagConstraints(0, 
									  0, 
                             		  1, 1, 
									  1.0, 0.0
									  ,GridBagConstraints.NORTHWEST
									  ,GridBagConstraints.HORIZONTAL, 
									  new Insets(0, 4, 0, 0), 0, 0));

			// Filler that takes up the remaining space below the content
			JLabel space = new JLabel();
			// Row 100 leaves rows 1 to 99 free for subclasses, and weighty 1.0 makes this label
			// absorb all extra vertical space.
			center.add(
				space,
				new GridBagConstraints(0, 
									  100, 
                             		  1, 1, 
									  1.0, 1.0
									  ,GridBagConstraints.NORTHWEST
									  ,GridBagConstraints.BOTH, 
									  new Insets(0, 0, 0, 0), 0, 0));

			// The center grid is only installed here, after both rows are in place.
			addCenter(center);
		}
		return panel;
	}

	public String getId() {
		return ID;
	}

	public Icon getIcon() {
		return ResourceService.getInstance().getImage("large/" + "Information.gif");
	}

	public Icon getSmallIcon() {
		return ResourceService.getInstance().getImage("tiny/" + "Information.gif");
	}

	public String getName() {
		return "Welcome";
	}
}
