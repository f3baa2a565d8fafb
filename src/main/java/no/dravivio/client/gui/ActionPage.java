/*
 * Property page for editing an AxxAction's icon file, name, action command and description in a
 * grid of label and field rows. updateGUI copies the action's values into the fields, and apply
 * copies them back under the same keys. The action field uses an ActionFieldDocument for command
 * completion. Pressing Enter in the name or description field calls the dialog's ok, but only when
 * the name is not empty. Choosing an icon file refreshes the preview label.
 */
package no.dravivio.client.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceService;

class ActionPage extends PropertyPage {
	private AxxBrowseTextfield icon = new AxxBrowseTextfield(Env.getInstance().getString("resources.icons"));
	private JTextField name = new JTextField();
	private JTextField description = new JTextField();

	private AxxScrollPane scrollPane = new AxxScrollPane();
	private JList list = new JList();

	private ActionDialog dialog;
	private JTextField action = new JTextField();

	AxxScalableIconLabel label = new AxxScalableIconLabel("Icon");

	public ActionPage(ActionDialog dialog) {
		super();

		this.dialog = dialog;

		setLayout(new GridBagLayout());

		name.setColumns(30);
		// ActionFieldDocument also registers itself as the field's key and focus listener and
		// updates its completion popup as text changes.
		action.setDocument(new ActionFieldDocument(action));

		// The icon preview sits in column 0 of row 0, and the browse field spans columns 1 and 2.
		// The rows below pair a right-aligned label in column 0 with its field in column 1.
		add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0,
										  GridBagConstraints.EAST,
										  GridBagConstraints.VERTICAL,
										  new Insets(6, 6, 0, 0), 0, 0));

		add(icon, new GridBagConstraints(1, 0, 2, 1, 1, 0,
										 GridBagConstraints.CENTER,
										 GridBagConstraints.HORIZONTAL,
										 new Insets(6, 4, 0, 6), 0, 0));

		add(new JLabel("Name"), new GridBagConstraints(0, 1, 1, 1, 0, 0,
												   GridBagConstraints.EAST,
									   			   GridBagConstraints.NONE,
									   			   new Insets(4, 6, 0, 0), 0, 0));

		add(name, new GridBagConstraints(1, 1, 1, 1, 0, 0,
								 		 GridBagConstraints.CENTER,
								 		 GridBagConstraints.HORIZONTAL,
								 		 new Insets(4, 4, 0, 6), 0, 0));

		add(new JLabel("Action"), new GridBagConstraints(0, 2, 1, 1, 0, 0,
												   GridBagConstraints.EAST,
									   			   GridBagConstraints.NONE,
									   			   new Insets(4, 6, 0, 0), 0, 0));

		add(action, new GridBagConstraints(1, 2, 1, 1, 0, 0,
								 		 GridBagConstraints.CENTER,
								 		 GridBagConstraints.HORIZONTAL,
								 		 new Insets(4, 4, 0, 6), 0, 0));

		add(new JLabel("Description"), new GridBagConstraints(0, 3, 1, 1, 0, 0,
												   GridBagConstraints.EAST,
									   			   GridBagConstraints.NONE,
									   			   new Insets(0, 6, 0, 0), 0, 0));

		// This field and the icon field carry a horizontal weight of 1, so the field columns take
		// any extra width.
		add(description, new GridBagConstraints(1, 3, 1, 1, 1, 0,
								 		 GridBagConstraints.CENTER,
								 		 GridBagConstraints.HORIZONTAL,
								 		 new Insets(4, 4, 6, 6), 0, 0));

		action.setEditable(true);

		icon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				label.setIcon(icon.getText());
			}
		});

		name.addActionListener(actionListener);
		description.addActionListener(actionListener);
	}

	public void updateGUI(Object object) {
		AxxAction action = (AxxAction)object;
		String iconFile;

		// These keys match the ones apply writes, so a round trip through the page keeps the
		// action's values in step.
		iconFile = (String)action.getValue("SmallIconFile");
		icon.setText(iconFile);
		label.setIcon(iconFile);

		name.setText((String)action.getValue("Name"));
		this.action.setText((String)action.getValue("ACTION"));
		description.setText((String)action.getValue("LongDescription"));
	}

	public boolean apply(Object object) {
		AxxAction action = (AxxAction)object;
		String iconFile;

		// Set icon
		iconFile = new String(icon.getText());
		action.putValue("SmallIconFile", iconFile);
		// An empty icon path stores the empty file name but leaves the existing SMALL_ICON
		// unchanged.
		if (!iconFile.equals(""))
			action.putValue(AxxAction.SMALL_ICON, ResourceService.getInstance().getImage(iconFile));

		// Set name
		action.putValue("Name", name.getText());

		// Set action command
		action.putValue("ACTION", this.action.getText());

		// Set description
		action.putValue("LongDescription", description.getText());

		// Reports success in every case; no field is checked first.
		return true;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);

        // Focus goes to the name field on every visibility change, including when the page is
        // hidden.
        name.requestFocus();
    }

	private ActionListener actionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String value = name.getText();
			// Enter with an empty name does nothing, so the dialog cannot be confirmed this way
			// without a name.
			if (value != null && !value.equals(""))
				dialog.ok();
		}
	};
}
