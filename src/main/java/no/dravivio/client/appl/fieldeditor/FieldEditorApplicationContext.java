package no.dravivio.client.appl.fieldeditor;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Initializes and contains <code>FieldEditor</code> actions.
 *
 * @see FieldEditor
 */
public class FieldEditorApplicationContext extends CommonWindowApplicationContext {
	/** Default actions */
	public static final String[] ACTIONS = new String[] {"New", "Commit", "Close",
		"Cut", "Copy", "Paste", "Undo", "Redo", "SelectAll"};
	
	/**
	 * Default constructor.
	 */
	public FieldEditorApplicationContext() {
		// Registers FieldEditor as the window class for the "FieldEditor" context.
		super("FieldEditor", FieldEditor.class);
	}

	/**
	 * Initializes <code>FieldEditor</code> actions.
	 */
	public void initialize() {
	  // Uses the same action names the editor passes to its superclass in initUI.
	  addActions(ACTIONS);
	}

}
