/*
 * Shows a modal option dialog with translated text and caption, builds one button for every other
 * parameter, and runs the command mapped to the clicked button. Each extra parameter name is
 * translated into a button label. Its environment string becomes the command, which is resolved
 * through CommandManager against the ApplicationManager before it is executed.
 */
package no.dravivio.client.appl.mgt.cmd;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.val.AxxString;

/**
 * A generic Dialog Action.
 */
public class ConfirmationAction extends AxxAction {
    public ConfirmationAction() {
        super("ConfirmationAction", "Confirmation Action Dialog", "Performs an action when the user clicks on a button in the dialog");
    }

    /**
     * @param param the method parameters
     * @return the result of the execution
     */
    public AxxResult execute(AxxParam param) {
        AxxString text = ((ConfirmationParam) param).text;
        AxxString title = ((ConfirmationParam) param).title;

        // Fill lists with parameters.
        ArrayList buttons = new ArrayList();
        HashMap cmds = new HashMap();
        String params[] = param.getOrder();

        // Parameters other than text and title become buttons in getOrder order. If two names
        // translate to the same label, the later command replaces the earlier one in cmds, while
        // both buttons still appear.
        for (int i = 0; i < params.length; i++) {
            if (!params[i].equals("text") && !params[i].equals("title")) {
                String label = TranslationManager.getInstance().getString(params[i]);
                buttons.add(label);
                cmds.put(label, param.getEnv().getString(params[i]));
            }
        }

        // Set dialog options and show it.
        JOptionPane pane = new JOptionPane(TranslationManager.getInstance().getString(text.toString()));
        pane.setOptions(buttons.toArray());
        JDialog dialog = pane.createDialog(Desktop.getInstance().getContentPane(), TranslationManager.getInstance().getString(title.toString()));
        // The dialog returned by createDialog is modal, so this call blocks until a button is
        // clicked or the dialog is closed.
        dialog.show();

        // Execute command for chosen button.
        String selected = (String) pane.getValue();
        // Closing the dialog without pressing a button gives no matching label, so cmd is null and
        // nothing runs. An empty command string is skipped as well.
        String cmd = (String) cmds.get(selected);
        if (cmd != null && cmd.length() > 0) {
            cmd = CommandManager.resolveContext(cmd, ApplicationManager.getInstance());
            CommandManager.getInstance().execute(cmd, null);
        }

        return null;
    }

    /**
     * Dialog parameters.
     */
    public static class ConfirmationParam extends AxxParam {
        public AxxString title = AxxString.create(MgtUtil.getSystemId(),
                null,
                "The dialog caption");

        public AxxString text = AxxString.create(null,
                null,
                "The dialog text");
    }
}
