/*
 * Action registry for the text editor. ACTIONS lists the standard action names that initialize
 * registers and that TextEditor.initUI also builds its menus from. WordWrapAction is added
 * separately so the window can fetch it by class for its View menu.
 */
package no.dravivio.client.appl.tedit;

import no.dravivio.client.gui.sdi.cmd.WordWrapAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class TextEditorApplicationContext extends CommonWindowApplicationContext {
    public static final String[] ACTIONS = new String[] {
        "New", "Open", "Save", "SaveAs", "Close", "Recent", 
        "Cut", "Copy", "Paste", 
        "Undo", "Redo", "SelectAll",
        "Find", "FindNext", "Replace"
    };

    public TextEditorApplicationContext() {
        super("TextEditor", TextEditor.class);
    }

    /**
     * Lets another context reuse this action set under its own name and window class.
     */
    public TextEditorApplicationContext(String strName, Class windowType) {
        super(strName, windowType);
    }

    public void initialize() {
        addActions(ACTIONS);
        add(new WordWrapAction());
    }
}
