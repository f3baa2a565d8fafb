package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Constructor;

import javax.swing.text.Document;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.text.IPDocument;
import no.dravivio.client.gui.text.UnitMaskDocument;
import no.dravivio.common.Logger;
import no.dravivio.im.common.IPAddress;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * Text field used with the workflow engine. The value is fetched and persisted to the
 * server when focus is transferred out of the field.
 */
public class WorkflowTextfield extends AxxTextField {	
	private WFEngine mgr;
	private Class cls;
	private String id;
	private String oldValue = "";
	private Object context;
	
	/**
	 * Shared by all instances; the cast means it must only be registered on WorkflowTextfield
	 * instances.
	 */
	private static final FocusListener focusListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			((WorkflowTextfield)e.getSource()).store();
		}
	};
																													
	/**
	 * Creates a new WorkflowTextfield.
	 * @param mgr manager used to set the global value
	 * @param cls class to instantiate when invoking setter
	 * @param id ID of value
	 */
	public WorkflowTextfield(WFEngine mgr, Class cls, String id) {
		init(mgr, cls, id);
	}
		

	public WorkflowTextfield(WFEngine mgr, Class cls, String id, int columns) {
		super(columns);
		init(mgr, cls, id);
	}

	// shared constructor logic
	private void init(WFEngine mgr, Class cls, String id) {
		this.mgr = mgr;
		this.cls = cls;
		this.id = id;
		addFocusListener(focusListener);
		// This is true when cls is IPAddress or one of its supertypes, such as Object, so such
		// fields get the IP input document.
		if (cls.isAssignableFrom(IPAddress.class)) {
			setDocument(new IPDocument(this, 1));
		}		
	}

	/**
	 * Fetches the value from the server and updates
	 * the text field.
	 */
	public void fetch() {
		try {
			Object value = mgr.get(context, id);	 			 			
			if (value != null) {
				// Keeping oldValue in step with the displayed text stops store() from resending a
				// value that was only fetched.
				setText(oldValue = value.toString());
			} else {
				setText(oldValue = "");
			}
		} catch (Throwable t) {
			Logger.getLogger().warn("Unable to get value for "+id, t);
		}			
	}


	/**
	 * Stores the value in the text field to the server
	 * if changed , and as an instance of the given class (<code>cls</code>).
	 */
	public void store() {
		String value = getText();
		try {
			Document doc = getDocument();
			if (doc instanceof UnitMaskDocument) {
				// A unit mask document hands back the value without its mask, so the comparison
				// and the constructor argument both use that raw form.
				value = ((UnitMaskDocument)doc).getText(false);
			}
							
			if (!value.equals(oldValue)) {							
				Constructor con = cls.getConstructor(new Class[] { String.class });
				// The assignment happens before mgr.set, so if the server call throws, the same
				// text is not sent again on the next focus loss.
				Object obj = con.newInstance(new Object[] { oldValue = value });

				// either set attribute or global value
				if (context != null) {
					mgr.set(context, id, obj);
				} else {
					mgr.set(id, obj);
				}
			}
		} catch (Throwable t) {
			Logger.getLogger().warn("Unable to set attribute "+id+" with value "+value, t);
		}			
	}

	/**
	 * Sets the given context. If set, then all get/set operations will target the context
	 * by calling get/set attribute. Otherwise, global values are used.
	 */
	public void setContext(Object context) {
		this.context = context;		
	}

}
