/*
 * Sets up the macro editor's context. It lists the standard actions to install and, after the
 * inherited initialization, registers the play, pause, stop and output-toggle actions. The
 * no-argument constructor binds the id "MacroEditor" to the MacroEditor window class.
 */
package no.dravivio.client.appl.macroeditor;

import no.dravivio.client.appl.macroeditor.cmd.PauseAction;
import no.dravivio.client.appl.macroeditor.cmd.PlayAction;
import no.dravivio.client.appl.macroeditor.cmd.StopAction;
import no.dravivio.client.appl.macroeditor.cmd.ToggleOutputAction;
import no.dravivio.client.gui.mdi.MDIWindowApplicationContext;

public class MacroEditorApplicationContext extends MDIWindowApplicationContext {
    //{STANDARD_ACTIONS} - Do not modify
    public static final String [] ACTIONS = {
        "New",
        "Open",
        "Save",
        "SaveAs",
        "Close",
        "Recent",
        "Cut",
        "Copy",
        "Paste",
        "Undo",
        "Redo",
        "SelectAll",
        "Find",
        "FindNext",
        "Replace"
    };
    //{STANDARD_ACTIONS}

    public MacroEditorApplicationContext() {
        this("MacroEditor", MacroEditor.class);
    } 


    /**
     * Constructor
     */

	public MacroEditorApplicationContext(String id, Class c) {
        super(id, c);
    }


	/**
	 * Initialize all actions and objects
	 */
    public void initialize() {
        // MacroEditor.initUI passes this same ACTIONS array to the window's initUI, so the context
        // and the window share one list of names.
        addActions(ACTIONS);

        super.initialize();

		// Add MacroEditor specific actions
		add(new PlayAction());
		add(new PauseAction());
		add(new StopAction());
		add(new ToggleOutputAction());
	}
    
}
