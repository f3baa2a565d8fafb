/*
 * Runs searchNext on the ISearchable registered in the application context when F3 is pressed,
 * turning failures into an audible signal instead of an error.
 */
package no.dravivio.client.gui.template.cmd;

import java.awt.Toolkit;

import no.dravivio.client.appl.tedit.TextEditorConstants;
import no.dravivio.client.gui.ISearchable;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class FindNextAction extends AxxAction implements TextEditorConstants {

    private static final long serialVersionUID = -3108871000228958423L;

    public FindNextAction() {
        super("FindNext", "$TextEditor.FIND_NEXT", "Find.gif", "$TextEditor.FIND_NEXT_DESCR", "F3", "$TextEditor.FIND_NEXT_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        ISearchable c = appContext.get(ISearchable.class);
        try {
            c.searchNext();
        } catch (Exception t) {
            Toolkit.getDefaultToolkit().beep();
        }
        return OK;
    }
}
