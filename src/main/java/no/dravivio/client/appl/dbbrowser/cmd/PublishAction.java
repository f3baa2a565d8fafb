/*
 * Runs the publishing wizard by passing a fixed command string to the shared CommandManager
 * instance, and then reports success.
 */
package no.dravivio.client.appl.dbbrowser.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;

/**
 * PublishAction 
 * 
 */
public class PublishAction extends AxxAction {
    
    public final static String PUBLISH = "Publish";

    /**
     * Default constructor
     */
    public PublishAction() {
        super(PUBLISH, PUBLISH, "20x20/Publish2.gif",
                "Publish Wizard", null, ' ');
    }

    public AxxResult execute(AxxParam params) {
        // The whole command, with its options, is this one literal, and null is passed as the
        // second argument.
        String cmd = "GraphPublishingWizard.Run(views:single,onClose:dispose)";
        CommandManager.getInstance().execute(cmd, null);
        return OK;
    }
}
