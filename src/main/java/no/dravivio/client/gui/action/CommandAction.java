/*
 * Swing action that holds a command string and, when triggered, passes it to the shared
 * CommandManager for placeholder resolution and dispatch. The command string, condition and enable
 * condition are stored as action values under fixed keys. getContext looks a key up in the context
 * provider first and falls back to those same action values. When threaded execution is on and the
 * caller is not an OpThread, actionPerformed queues an ExecuteOperation on an OpThread, which
 * shows status while it runs; otherwise the command runs on the calling thread. Failures are
 * reported through the application context and an error dialog, and ERROR is returned.
 */
package no.dravivio.client.gui.action;

import java.awt.event.ActionEvent;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;

public class CommandAction extends AxxAction implements IContextProvider {

    private static Logger log = Logger.getLogger(CommandAction.class);

    private final static String ACTION_ID = "ACTION";
    private final static String CONDITION = "CONDITION";
    private final static String ENABLE_CONDITION = "ENABLECONDITION";
    /**
     * Defaults to the application-wide provider; placeholders in the command string are resolved
     * against this field, not against appContext.
     */
    private IContextProvider context = ApplicationManager.getInstance().getContext();
    /**
     * Takes the threadedExecution value at construction time; setRunThreaded overrides it per
     * action.
     */
    private boolean runThreaded = threadedExecution;

    public CommandAction() {
        super();
    }

    public CommandAction(AxxAction base) {
        super(base.getId(), base.getName(), base.getIconFileName(), base.getDescription(), null, ' ');
        // The container segment is left as a placeholder resolved at run time, so if ENV.ACTIVE
        // yields "editor" for a base action with id "save", the command becomes "editor.save".
        setActionString("%ENV.ACTIVE%." + base.getId());
    }

    public CommandAction(String name, String iconString, String action) {
        super(null, name, iconString, null, null, ' ');
        setActionString(action);
    }

    public CommandAction(String name, String iconString, String accelerator, char mnemonic, String action) {
        super(null, name, iconString, null, accelerator, mnemonic);
        setActionString(action);
    }

    public CommandAction(String id, String name, String iconString, String description, String accelerator, char mnemonic, String action) {
        super(id, name, iconString, description, accelerator, mnemonic);
        setActionString(action);
    }

    public void setActionString(String actionString) {
        putValue(ACTION_ID, actionString);
    }

    public String getActionString() {
        return (String)getValue(ACTION_ID);
    }

    public void setCondition(String condition) {
        putValue(CONDITION, condition);
    }

    public String getCondition() {
        return (String)getValue(CONDITION);
    }

    public void setEnableCondition(String condition) {
        putValue(ENABLE_CONDITION, condition);
    }

    public String getEnableCondition() {
        return (String)getValue(ENABLE_CONDITION);
    }

    public void setRunThreaded(boolean threaded) {
        runThreaded = threaded;
    }

    public void setContextProvider(IContextProvider context) {
        this.context = context;
    }

    /**
     * A provider value wins, and an action value under the same key is the fallback, so
     * getContext("ACTION") returns the command string when the provider has no such key.
     */
    public String getContext(String id) {
        String val = null;
        if (context != null)
            val = context.getContext(id);
        if (val == null) {
            val = (String) getValue(id);
        }
        return val;
    }

    public void actionPerformed(ActionEvent e) {
        String actionString = getActionString();

        // The OpThread check lets an action fired from inside a queued operation run inline
        // instead of queueing itself again.
        if (runThreaded && !(Thread.currentThread() instanceof OpThread)) {
            OpThread thread=null;
            ApplicationContext threadAppContext = appContext;
            if (threadAppContext!=null) {
                thread = threadAppContext.get(OpThread.class);
            }
            // Falls back to the desktop's context, which then also becomes the context whose
            // status line the operation updates.
            if (thread==null && Desktop.getInstance()!=null) {
                threadAppContext = Desktop.getInstance().getApplicationContext();
                thread = threadAppContext.get(OpThread.class);
            }
            // If neither context has an OpThread, control falls through and the command runs
            // synchronously.
            if (thread!=null) {
                thread.addOp(new ExecuteOperation(actionString, threadAppContext));
                return;
            }
        }
        executeWithParams(actionString, appContext);
    }

    /**
     * Always returns null; this action does its work through actionPerformed.
     */
    public AxxResult execute(AxxParam p) {
        return null;
    }



    /**
     * Returns the manager's result on success, and ERROR when no manager exists or the command
     * throws; errors are shown and logged only when appContext is non-null.
     */
    private AxxResult executeWithParams(String actionString, ApplicationContext appContext) {
        try {
            CommandManager cm = CommandManager.getInstance();

            if (cm!=null) {
                // The appContext argument is used only for error reporting; resolution goes
                // through the context field.
                return cm.execute(actionString, context);
            } else {
                log.error("No CommandManager running!");
            }
        } catch (Exception ex) {
            String error = "Action failed: " + actionString;
            if (appContext != null) {
                appContext.error(error, ex);

                DesktopWindow dw = appContext.getDesktopWindow();
                if (dw != null) {
                    dw.showErrorDialog(error);
                } else {
                    // Used only when the context has no desktop window.
                    if (Desktop.getInstance() != null) {
                        Desktop.getInstance().showErrorDialog(error);
                    }
                }
                log.error(error, ex);
            }
        }
        return ERROR;
    }

    public class ExecuteOperation extends Operation {
        private String param;
        private ApplicationContext context;

        ExecuteOperation(String param, ApplicationContext context) {
            this.param = param;
            this.context = context;
        }

        public Object execute() {
            if (log.isDebugEnabled()) {
                log.debug("Threaded execution: " + param);
            }
            // Progress is set to -2 for the run and to 100 afterwards, and the status text is
            // cleared at the end.
            context.setStatusProgress(-2);
            // getDescription and getId belong to the enclosing action, so the status shows its
            // description or, for example, "Executing: save".
            String text = getDescription();
            if (text == null) {
                text = "Executing: " + getId();
            }
            context.setStatusText(text);

            // executeWithParams catches exceptions itself, so the status reset below also runs
            // after any failure it catches.
            AxxResult res = executeWithParams(param, context);

            context.setStatusProgress(100);
            context.setStatusText(null);
            return res;
        }
    }
}
