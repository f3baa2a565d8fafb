/*
 * Event whose source is the form element that raised it.
 */
package no.dravivio.client.gui.forms;

import java.util.EventObject;

public class DynamicFormUIEvent extends EventObject {

	public DynamicFormUIEvent(IFormElement source) {
		super(source);
	}
}
