/*
 * Replaces the default action of a form's Protect and Unprotect buttons with listeners that ask
 * the user to confirm, then commit the form model, run the command stored on the button's node,
 * and fetch the model again. installHandler walks the model's context MOIDs. For each one whose
 * button is found, it stores the button and its new listener in two maps under the same key, built
 * from the MOID's string form and the button id. uninstallHandler walks the button map and
 * detaches the listener stored under each key, so both maps must be filled with matching keys. The
 * handler also shows or hides the RelatedTasks component depending on the application context's
 * name.
 */
package no.dravivio.client.gui.forms.handlers;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormHandler;
import no.dravivio.client.gui.forms.elements.Button;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * Handler that is responsible for registering a listener on the 'Protect' and
 * 'Unprotect' buttons
 */
public class EquipmentProtectionHandler implements IFormHandler {

    private final String ID_PROTECT = "protect";
    private final String ID_UNPROTECT = "unprotect";
    private Logger logger = Logger.getLogger();

    /**
     * Maps the key MOID + "_" + button id (for a MOID whose string is X, "X_protect" or
     * "X_unprotect") to a button whose default listener has been removed.
     */
    private HashMap buttons = new HashMap();
    /**
     * Filled under the same key as buttons, right after the button is stored, so
     * removeActionListener can pair each button with its replacement listener.
     */
    private HashMap actionListeners = new HashMap();

    public void installHandler(final ApplicationContext appContext,
            final AxxFormContainer form) {
        // Each context is later cast to MOID, so the model's contexts must be MOIDs; an empty
        // array installs no listeners and leaves both maps empty.
        Object[] moids = form.getModel().getContexts();

        installProtectHandler(appContext, form, moids);

        installUnprotectHandler(appContext, form, moids);

        // Show 'Related Tasks' only when running in the FormViewer.
        showHiddenComponents(form, isRunningInFormViewer(appContext));
    }

    private boolean isRunningInFormViewer(final ApplicationContext appContext) {
        String name = appContext.getName();
        // An exact, case-sensitive match on the application name; any other name hides the
        // component.
        return name.equals("FormViewer");
    }

    private void showHiddenComponents(final AxxFormContainer form,
            final boolean visible) {

        // If the form has no RelatedTasks component, visibility is left unchanged.
        JComponent comp = FormUtil.getComponent(form, "RelatedTasks");
        if (comp != null) {
            comp.setVisible(visible);
        }
    }

    protected void installProtectHandler(final ApplicationContext appContext,
            final AxxFormContainer form, final Object[] moids) {
        // create actionListeners for the buttons. This is done for each moid in
        // the model
        for (int i = 0; i < moids.length; i++) {

            MOID moid = (MOID) moids[i];

            // We want to get the handle to the JComponent id to be able to
            // remove the default action listener from it
            // Get the handle to the widget, its default Action Listener and
            // command
            JComponent[] comps = FormUtil.getComponent(form, ID_PROTECT, moid);
            // Only the first component found for the id and MOID is used, and only when it is a
            // JButton; it is then cast to the form's Button element to reach
            // removeDefaultActionListener.
            if (comps.length > 0 && comps[0] instanceof JButton) {
                Button btn = (Button) comps[0];
                addButton(moid + "_" + ID_PROTECT, btn);
                // With the default listener gone, a click runs only the ProtectListener attached
                // below and not the button's own action.
                btn.removeDefaultActionListener();
                // The constructor reads the node's command property at once, so a missing node or
                // property fails during install rather than on click.
                ActionListener listener = new ProtectListener(appContext, form,
                        ID_PROTECT, moid, true);
                // Must come after addButton with the identical key, because addActionListener
                // looks the button up by that key to attach the listener.
                addActionListener(moid + "_" + ID_PROTECT, listener);
            }
        }
    }

    protected void installUnprotectHandler(final ApplicationContext appContext,
            final AxxFormContainer form, final Object[] moids) {
        // create actionListeners for the buttons. This is done for each moid in
        // the model
        for (int i = 0; i < moids.length; i++) {

            MOID moid = (MOID) moids[i];

            // We want to get the handle to the JComponent id to be able to
            // remove the default action listener from it
            // Get the handle to the widget, its default Action Listener and
            // command
            JComponent[] comps = FormUtil
                    .getComponent(form, ID_UNPROTECT, moid);
            // Same lookup and replacement as the protect case, with the unprotect id, the
            // UnProtectListener and the key suffix "_unprotect".
            if (comps.length > 0 && comps[0] instanceof JButton) {
                Button btn = (Button) comps[0];
                addButton(moid + "_" + ID_UNPROTECT, btn);
                btn.removeDefaultActionListener();
                ActionListener listener = new UnProtectListener(appContext,
                        form, ID_UNPROTECT, moid, true);
                addActionListener(moid + "_" + ID_UNPROTECT, listener);
            }
        }
    }

    /**
     * Base listener: holds a command string taken from a form node and runs it through
     * CommandManager on the application's operation queue, reporting failures with a
     * subclass-supplied message.
     */
    protected class EquipmentProtectionListener implements ActionListener {

        protected final ApplicationContext appContext;
        protected String id;
        protected String command;
        protected AxxFormNode node;
        protected AxxFormContainer form;
        /**
         * Stays empty until a subclass sets it; it is the prefix of the logged error and of the
         * error dialog.
         */
        protected String errorMessage = "";

        public EquipmentProtectionListener(
                final ApplicationContext appContext,
                final AxxFormContainer form, final String id, final MOID moid) {
            this.appContext = appContext;
            this.id = id;
            this.form = form;
        }

        public EquipmentProtectionListener(
                final ApplicationContext appContext,
                final AxxFormContainer form, final String id) {
            this.appContext = appContext;
            this.id = id;
            this.form = form;
        }

        /**
         * With no command set, a click does nothing. Otherwise the work is queued with addOp, and
         * only an OK in the warning dialog lets it go on, in this order: commit the whole model,
         * execute the command against it, then fetch so the form shows the result.
         */
        public void actionPerformed(final ActionEvent e) {
            if (getCommand() != null) {
                appContext.addOp(new AppOperation() {
                    public Object execute() {
                        try {
                            if (appContext
                                    .showWarningDialog(
                                            "All changes in view will be saved. Are you sure you want to continue?",
                                            "Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

                                appContext.getDesktopWindow().setCursor(
                                        Cursor.WAIT_CURSOR);
                                form.getModel().commit(appContext);

                                CommandManager.getInstance().execute(
                                        getCommand(), form.getModel());
                                form.getModel().fetch(appContext);

                                appContext.getDesktopWindow().setCursor(
                                        Cursor.DEFAULT_CURSOR);
                            }
                        } catch (Exception ex) {
                            // Any exception from commit, command or fetch ends up here. The wait
                            // cursor is reset here because the normal reset was skipped. The
                            // dialog then reads, for example, "Could not set protection on slot: "
                            // followed by the exception message.
                            String message = getErrorMessage();
                            logger.error(message, ex);
                            appContext.getDesktopWindow().setCursor(
                                    Cursor.DEFAULT_CURSOR);
                            appContext.showErrorDialog(message + ": "
                                    + ex.getMessage());
                        }
                        return null;
                    }
                });
            }
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String message) {
            errorMessage = message;
        }

        public String getCommand() {
            return command;
        }

        /**
         * With a null MOID the node is found by id alone; otherwise the first of the nodes
         * matching both MOID and id is returned.
         */
        public AxxFormNode getNode(String id, MOID moid) {
            if (moid == null) {
                return form.getModel().getNode(id);
            } else {
                AxxFormNode nodes[] = form.getModel().getNodes(moid, id);
                return nodes[0];
            }
        }
    }

    /**
     * Takes its command from the protect node's command property and sets the protect error
     * message.
     */
    protected class ProtectListener extends EquipmentProtectionListener {

        public ProtectListener(final ApplicationContext appContext,
                final AxxFormContainer form, final String id, final boolean doSave) {
            super(appContext, form, id);

            // Looks the node up by id only, for forms that have a single node with this id.
            setCommand(getNode(id, null).getProperty("command").toString());
            setErrorMessage("Could not set protection on slot");
        }

        public ProtectListener(final ApplicationContext appContext,
                final AxxFormContainer form, final String id,
                final MOID moid, final boolean doSave) {
            super(appContext, form, id, moid);

            setCommand(getNode(id, moid).getProperty("command").toString());
            setErrorMessage("Could not set protection on slot");
        }
    }

    /**
     * Mirrors ProtectListener for the unprotect node, with its own error message.
     */
    protected class UnProtectListener extends EquipmentProtectionListener {

        public UnProtectListener(final ApplicationContext appContext,
                final AxxFormContainer form, final String id,
                final boolean doSave) {
            super(appContext, form, id);

            setCommand(getNode(id, null).getProperty("command").toString());
            setErrorMessage("Could not unprotect the slot");
        }

        public UnProtectListener(final ApplicationContext appContext,
                final AxxFormContainer form, final String id, final MOID moid,
                final boolean doSave) {
            super(appContext, form, id, moid);

            setCommand(getNode(id, moid).getProperty("command").toString());
            setErrorMessage("Could not unprotect the slot");
        }
    }

    public void uninstallHandler(final ApplicationContext appContext,
            final AxxFormContainer form) {
        // Only detaches the replacement listeners; the entries stay in both maps.
        removeActionListeners();
    }

    private void addButton(String id, JButton button) {
        buttons.put(id, button);
    }

    private void addActionListener(String id, ActionListener listener) {
        actionListeners.put(id, listener);

        // The button must already be stored under id, which the install methods ensure by calling
        // addButton first.
        JButton btn = (JButton) buttons.get(id);
        btn.addActionListener(listener);
    }

    private void removeActionListener(String id) {
        ActionListener listener = (ActionListener) actionListeners.get(id);
        JButton btn = (JButton) buttons.get(id);
        btn.removeActionListener(listener);
    }

    private void removeActionListeners() {
        // Walks the keys of buttons and relies on actionListeners holding a listener under each
        // one.
        Iterator iter = buttons.keySet().iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            removeActionListener(id);
        }
    }
}
