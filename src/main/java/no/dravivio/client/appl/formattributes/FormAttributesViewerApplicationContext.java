/*
 * Registers the FormAttributesViewer window class under that id, inheriting the FormViewer
 * actions, since initialize is not overridden.
 */
package no.dravivio.client.appl.formattributes;

import no.dravivio.client.appl.formviewer.FormViewerApplicationContext;

public class FormAttributesViewerApplicationContext extends FormViewerApplicationContext {

	/**
	 * Default constructor.
	 */	
	public FormAttributesViewerApplicationContext() {
		super("FormAttributesViewer", FormAttributesViewer.class);
	}

}
