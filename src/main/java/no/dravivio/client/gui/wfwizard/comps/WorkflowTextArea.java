package no.dravivio.client.gui.wfwizard.comps;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Constructor;

import javax.swing.JTextArea;

import no.dravivio.common.Logger;
import no.dravivio.im.common.wfm.WFEngine;

/**
 * JTextArea whose value is fetched and persisted to the
 * server when focus is transferred out of the field.
 */
public class WorkflowTextArea extends JTextArea {
	private WFEngine mgr;
	private Class cls;
	private String id;
	private String oldValue = "";
	private Object context;
	
	/**
	 * A single stateless listener is shared by every instance; it casts the event source back to
	 * this class, so it must only be added to WorkflowTextArea instances.
	 */
	private static final FocusListener focusListener = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			((WorkflowTextArea)e.getSource()).store();
		}
	};
																													
	public WorkflowTextArea(WFEngine mgr, Class cls, String id) {
		init(mgr, cls, id);
	}

	// shared constructor logic
	private void init(WFEngine mgr, Class cls, String id) {
		this.mgr = mgr;
		this.cls = cls;
		this.id = id;
		addFocusListener(focusListener);
	}

	/**
	 * Fetches the value from the server and updates
	 * the text field.
	 */
	public void fetch() {
		try {
			// The context is passed even when null; only store() chooses between the context and
			// global setters.
			Object value = mgr.get(context, id);	 			 				 
			if (value != null) {
				// oldValue is updated together with the text, so a later focus loss with no edits
				// does not write the fetched value back.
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
			// Unchanged text is skipped, so repeated focus changes cause no server calls.
			if (!value.equals(oldValue)) {							
				Constructor con = cls.getConstructor(new Class[] { String.class });
				// cls must have a public constructor taking one String; if it fails, the exception
				// is logged and nothing is sent.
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
	 * by calling get/set attribute. Otherwise, get/set global values.
	 */
	public void setContext(Object context) {
		this.context = context;		
	}

}
