/*
 * Action registry for MDI windows: it adds document actions such as new, open, close, close-all,
 * save-all, next-document, word wrap and list toggling on top of the common set, so the window can
 * fetch them by class through getAction.
 */
package no.dravivio.client.gui.mdi;

import no.dravivio.client.gui.mdi.cmd.CloseAllDocumentsAction;
import no.dravivio.client.gui.mdi.cmd.CloseDocumentAction;
import no.dravivio.client.gui.mdi.cmd.NewAction;
import no.dravivio.client.gui.mdi.cmd.NextDocumentAction;
import no.dravivio.client.gui.mdi.cmd.OpenAction;
import no.dravivio.client.gui.mdi.cmd.SaveAllAction;
import no.dravivio.client.gui.sdi.cmd.WordWrapAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;
import no.dravivio.client.gui.template.cmd.ToggleContentAction;

public class MDIWindowApplicationContext extends CommonWindowApplicationContext {
    public MDIWindowApplicationContext(String id, Class owner) {
        super(id, owner);
    }

    /**
     * The superclass actions are registered first; the MDI NewAction and OpenAction come from the
     * mdi command package.
     */
    public void initialize() {
        super.initialize();

        add(new NewAction());
        add(new OpenAction());
        add(new CloseDocumentAction());
        add(new CloseAllDocumentsAction());
        add(new ToggleContentAction());
        add(new SaveAllAction());
        add(new NextDocumentAction());
        add(new WordWrapAction());
    }
}
