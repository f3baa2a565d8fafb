/*
 * Dialog that loads a form from an address into an AxxFormContainer and commits it on apply.
 * setAddress creates the container on first use, then builds and fetches a fresh AxxFormModel and
 * takes the dialog title from the root's "title" property. A model listener keeps the dialog's
 * modified flag equal to the model's edited state. The Refresh button reloads the form by calling
 * setAddress with the current address.
 */
package no.dravivio.client.gui.forms;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.plaf.basic.BasicFormUI;
import no.dravivio.common.Logger;

public class FormDialog extends DialogWindow {

	private AxxFormContainer form;
	protected JButton refresh = new JButton("Refresh");

	public FormDialog(String title, DesktopWindow parent, boolean modal) {
		super(title, parent, modal);
	}

	@Override
	public void initUI() {
		// Placed left-aligned in column 0, grid row 11 of the content panel.
		content.add(refresh, new GridBagConstraints(0, 11, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 9, 6, 5), 0, 0));

		refresh.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
	}

	@Override
	public void setShowApply(boolean visible) {
		apply.setVisible(visible);
	}

	public AxxFormContainer getFormContainer() {
		return form;
	}

	@Override
	public void setAddress(Address address) {
		super.setAddress(address);
		try {
			// The container is built and added only once; later calls just swap its model.
			// Reloading therefore replaces unsaved edits with freshly fetched values.
			if (form == null) {
				form = new AxxFormContainer();
				add(form);
				form.setUI(new BasicFormUI());
				form.setBorder(new EmptyBorder(7, 7, 7, 0));
				setAutoPack(true);
			}

			AxxFormModel model = new AxxFormModel(address);
			form.setModel(model);

			model.fetch(appContext);

			String title = (String) model.getRoot().getProperty("title");

			if (title != null) {
				setTitle(title);
			}

			model.addModelListener(new AxxFormModelAdapter() {

				@Override
				public void nodePropertyChanged(PropertyChangeEvent e) {
					FormDialog.this.setModified(form.getModel().isEdited());
				}
			});
		} catch (Throwable t) {
			String msg = "Unable to load form: ";
			Logger.getLogger().error(msg + address, t);
			showErrorDialog(msg + "\n" + address);
		}
	}

	/**
	 * Returns false when commit throws, after showing the exception text in an error dialog.
	 */
	@Override
	public boolean apply() {
		try {
			form.getModel().commit(appContext);
			return true;

		} catch (Throwable t) {
			String msg = "Unable to commit changes";
			Logger.getLogger().error(msg + address, t);
			showErrorDialog("" + t);
			return false;
		}
	}

	public void refresh() {
		setAddress(getAddress());
	}

	public JButton getRefreshButton() {
		return refresh;
	}

	public void setShowRefresh(boolean visible) {
		refresh.setVisible(visible);
	}

	public JButton getOkButton() {
		return ok;
	}
}
