/*
 * Binds the id FormDialog to the FormDialog window class; initialize registers no actions.
 */
package no.dravivio.client.appl.formviewer;

import no.dravivio.client.gui.ApplicationContext;

public class FormDialogApplicationContext extends ApplicationContext {
	
	/**
	 * Default constructor.
	 * 
	 */
	public FormDialogApplicationContext() {
		super("FormDialog", FormDialog.class);
	}
	
	/**
	 * Does nothing.
	 */
	public void initialize() {
	}
}
