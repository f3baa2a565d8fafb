/*
 * Navigation commands a wizard window offers to its buttons and actions.
 */
package no.dravivio.client.gui.wizard;

public interface IWizardOperations {
	void previous();
	void next();
	void finish();
	void cancel();
}
