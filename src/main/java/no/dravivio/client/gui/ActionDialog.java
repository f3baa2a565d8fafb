/*
 * Property sheet with one ActionPage for editing an AxxAction. Showing the dialog loads the
 * action's values into the page, and apply writes them back before the sheet's own apply runs.
 */
package no.dravivio.client.gui;

import no.dravivio.client.gui.action.AxxAction;

/**
 * Shows a dialog with properties for an action.
 */
public class ActionDialog extends PropertySheet {

	ActionPage actionPage;
	AxxAction action;

	public ActionDialog(String title, DesktopWindow parent, AxxAction action) {
		super(title, parent, false);
		this.action = action;
		add("Action", actionPage = new ActionPage(this));
	}

	public boolean apply() {
		actionPage.apply(action);
		return super.apply();
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && actionPage != null)
			actionPage.updateGUI(action);
	}
}
