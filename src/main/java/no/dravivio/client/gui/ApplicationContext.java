package no.dravivio.client.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandContainer;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.ICommand;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.action.Run;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.help.HelpManager;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * The context of one application: its commands (actions), its window, named objects, the objects
 * active for an interface, and the listeners to changes of these. Every context has a
 * <code>Run</code> command that runs its application.
 * <p>
 * The application manager holds one context per application (the base context, named by the
 * application id) and one per running window (named by the window id).
 */
public class ApplicationContext extends CommandContainer implements IStatus {

    /** Object id under which the context sensitive help command is kept and announced. */
    public static final String CONTEXT_SENSITIVE_HELP = "AC-ContextSensitiveHelp";
    /**
     * Named object key under which getAppThread keeps the thread.
     */
    private static final String APP_THREAD = "AC-AppThread";

    private String baseContextId;
    private Class windowClass;
    private DesktopWindow desktopWindow;
    private Component dialogParent;
    private FileFilter[] fileFilters = new FileFilter[0];
    private Logger log;

    /**
     * Insertion ordered, so get(Class) finds the earliest added matching object.
     */
    private Map<String, Object> objects = new LinkedHashMap<String, Object>();
    private Map<Class, Object> active = new LinkedHashMap<Class, Object>();
    /**
     * Keys are object ids (String) or interfaces (Class); one listener may be under several keys.
     */
    private Map<Object, List<IContextChangeListener>> listeners = new HashMap<Object, List<IContextChangeListener>>();

    /**
     * @param id the application id
     * @param windowClass the DesktopWindow class of the application, null for one with no window
     */
    public ApplicationContext(String id, Class windowClass) {
        super(id);
        this.baseContextId = id;
        this.windowClass = windowClass;
        log = Logger.getLogger("client.appl." + id);
        // Every context starts with the Run command.
        add(new Run());
    }

    /**
     * Creates the commands of the context; called once by the application manager.
     */
    public void initialize() {
    }

    /**
     * The id of the application this context belongs to; the name differs from it for the
     * context of a second window of the application.
     */
    public String getBaseContextId() {
        return baseContextId;
    }

    public Class getApplicationClass() {
        return windowClass;
    }

    public DesktopWindow getDesktopWindow() {
        return desktopWindow;
    }

    public void setDesktopWindow(DesktopWindow desktopWindow) {
        this.desktopWindow = desktopWindow;
    }

    public void setDialogParent(Component parent) {
        dialogParent = parent;
    }

    /**
     * The component dialogs of this context are shown over: the dialog parent if set, otherwise
     * the content of the window.
     */
    public Component getComponent() {
        // A dialog parent comes first, even when the window is open.
        if (dialogParent != null)
            return dialogParent;
        // A disposed window is passed over for the desktop content; null when there is no desktop
        // either.
        if (desktopWindow != null && !desktopWindow.isDisposed())
            return desktopWindow.getContentPane();
        Desktop desktop = Desktop.getInstance();
        return desktop != null ? desktop.getContentPane() : null;
    }

    public FileFilter[] getFileFilters() {
        return fileFilters;
    }

    public void setFileFilters(FileFilter[] filters) {
        fileFilters = filters;
    }

//---- actions ---------------------------------------------------------------

    /**
     * Adds an action as a command of this context. An action that belongs to another context
     * (a shared plugin instance) is added as a new instance of its class when it has one. No
     * action (null, one another context lacks) adds nothing.
     */
    public void add(AxxAction action) {
        if (action == null)
            return;
        // A fresh instance keeps the action of the other context bound to that context.
        if (action.getApplicationContext() != null && action.getApplicationContext() != this) {
            try {
                // getConstructor finds only a public constructor without arguments.
                action = (AxxAction) action.getClass().getConstructor().newInstance();
            } catch (Exception e) {
                // no public constructor without arguments: the action moves to this context
            }
        }
        // Reached also when no copy could be made; the action then leaves its former context.
        action.setApplicationContext(this);
        super.add(action);
    }

    public AxxAction getAction(String id) {
        ICommand cmd = getCommand(id);
        return cmd instanceof AxxAction ? (AxxAction) cmd : null;
    }

    /**
     * @return the first action of this context that is an instance of the class
     */
    public AxxAction getAction(Class actionClass) {
        // Commands are searched in the order of the command list.
        Iterator i = getCommandList().iterator();
        while (i.hasNext()) {
            Object cmd = i.next();
            if (actionClass.isInstance(cmd))
                return (AxxAction) cmd;
        }
        return null;
    }

    public boolean isActionEnabled(String id) {
        Action action = getAction(id);
        return action != null && action.isEnabled();
    }

    public void setActionEnabled(String id, boolean enabled) {
        Action action = getAction(id);
        if (action != null)
            action.setEnabled(enabled);
    }

    public void setActionEnabled(String[] ids, boolean enabled) {
        for (int i = 0; i < ids.length; i++)
            setActionEnabled(ids[i], enabled);
    }

    public void setActionEnabled(Class actionClass, boolean enabled) {
        Action action = getAction(actionClass);
        if (action != null)
            action.setEnabled(enabled);
    }

    public void setActionEnabled(Class[] actionClasses, boolean enabled) {
        for (int i = 0; i < actionClasses.length; i++)
            setActionEnabled(actionClasses[i], enabled);
    }

    /**
     * Makes the object active for each of the interfaces it implements, and clears the others,
     * so the actions working on these interfaces act on it.
     */
    public void setActionsEnabled(Class[] interfaces, Object object) {
        // An object that lacks an interface deactivates it; one event is fired per interface.
        for (int i = 0; i < interfaces.length; i++)
            setActive(interfaces[i], interfaces[i].isInstance(object) ? object : null);
    }

//---- objects ---------------------------------------------------------------

    /**
     * Stores a named object and tells the listeners of the id.
     */
    public void add(String id, Object object) {
        // Checked before the put; an id stored with null counts as present, so it fires a change.
        boolean added = !objects.containsKey(id);
        objects.put(id, object);
        fire(new ContextChangeEvent(added ? ContextChangeEvent.OBJECT_ADDED : ContextChangeEvent.OBJECT_CHANGED,
                id, object), id);
    }

    /**
     * Unchecked cast: a stored object of another type fails with ClassCastException in the caller.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String id) {
        return (T) objects.get(id);
    }

    /**
     * Tells the listeners of the id that the named object has changed.
     */
    public void fireObjectUpdated(String id) {
        fire(new ContextChangeEvent(ContextChangeEvent.OBJECT_CHANGED, id, objects.get(id)), id);
    }

    /**
     * Sets the object active for an interface (null for none) and tells the listeners of the
     * interface.
     */
    public void setActive(Class intf, Object object) {
        // Removing, not storing null, lets get(Class) fall back to the named objects.
        if (object != null)
            active.put(intf, object);
        else
            active.remove(intf);
        fire(new ContextChangeEvent(object != null ? ContextChangeEvent.OBJECT_ACTIVATED
                : ContextChangeEvent.OBJECT_DEACTIVATED, intf, object), intf);
    }

    /**
     * @return the object active for the class, or else the first named object of that class, or
     *         else the window of the context if it is one
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> intf) {
        // Lookup order: the active object, then the named ones in insertion order, then the
        // window.
        Object object = active.get(intf);
        if (object == null) {
            Iterator i = objects.values().iterator();
            while (i.hasNext() && object == null) {
                Object o = i.next();
                if (intf.isInstance(o))
                    object = o;
            }
        }
        // isInstance is false for null, so a context without a window returns null here.
        if (object == null && intf.isInstance(desktopWindow))
            object = desktopWindow;
        return (T) object;
    }

    /**
     * The live map: changes made through it reach no listener.
     */
    public Map getActiveStore() {
        return active;
    }

    /**
     * The live map: changes made through it reach no listener.
     */
    public Map getObjectStore() {
        return objects;
    }

//---- change listeners ------------------------------------------------------

    /**
     * @param keys the object ids (String) and interfaces (Class) the listener is told of
     */
    public synchronized void addContextChangeListener(IContextChangeListener listener, Object[] keys) {
        for (int i = 0; i < keys.length; i++) {
            List<IContextChangeListener> list = listeners.get(keys[i]);
            if (list == null)
                listeners.put(keys[i], list = new ArrayList<IContextChangeListener>());
            // A listener is kept once per key, however often it is added.
            if (!list.contains(listener))
                list.add(listener);
        }
    }

    public synchronized void removeContextChangeListener(IContextChangeListener listener, Object[] keys) {
        for (int i = 0; i < keys.length; i++) {
            List<IContextChangeListener> list = listeners.get(keys[i]);
            if (list != null)
                list.remove(listener);
        }
    }

    private void fire(ContextChangeEvent event, Object key) {
        List<IContextChangeListener> list;
        synchronized (this) {
            list = listeners.get(key);
            if (list == null || list.isEmpty())
                return;
            // Copied under the lock and called outside it, so listeners may add or remove
            // listeners while notified.
            list = new ArrayList<IContextChangeListener>(list);
        }
        // Set on every event before delivery, so listeners know which context fired it.
        event.setAppContext(this);
        for (int i = 0; i < list.size(); i++)
            list.get(i).contextChanged(event);
    }

//---- context sensitive help ------------------------------------------------

    public String getContextSensitiveHelp() {
        // The inferred type is String; a non-String stored under this id fails with
        // ClassCastException.
        return get(CONTEXT_SENSITIVE_HELP);
    }

    public void setContextSensitiveHelp(String help) {
        add(CONTEXT_SENSITIVE_HELP, help);
    }

    /**
     * Sets the help command the help manager finds for the address, help text, object and
     * context id.
     * @return the help command, or null if none
     */
    public String setContextSensitiveHelp(Address address, String help, MOID moid, String contextId) {
        String cmd = HelpManager.getInstance().getHelp(address, help, moid, contextId);
        setContextSensitiveHelp(cmd);
        return cmd;
    }

//---- operations ------------------------------------------------------------

    /**
     * The operation thread of this context, created and started on first use and stopped with
     * the window.
     */
    public AppThread getAppThread() {
        // Stored as a named object, which fires OBJECT_ADDED for APP_THREAD to its listeners.
        AppThread appThread = get(APP_THREAD);
        if (appThread == null) {
            appThread = new AppThread(getName(), 1, this);
            appThread.start();
            add(APP_THREAD, appThread);
            // Only a window already set stops the thread on clean-up; setting one later does not
            // add it.
            if (desktopWindow != null)
                desktopWindow.addCleanUp(appThread);
        }
        return appThread;
    }

    public void addOp(AppOperation op) {
        getAppThread().addOp(op);
    }

    public void setMaximumOperations(int max) {
        getAppThread().setMaximumOperations(max);
    }

//---- status ----------------------------------------------------------------

    private IStatus getStatusTarget() {
        // Status goes to the live window, else the desktop, else to standard output.
        if (desktopWindow != null && !desktopWindow.isDisposed())
            return desktopWindow;
        Desktop desktop = Desktop.getInstance();
        return desktop != null ? desktop : IStatus.systemOutStatus;
    }

    public void setStatusText(String text) {
        getStatusTarget().setStatusText(text);
    }

    public void setStatusText(String text, int mode) {
        getStatusTarget().setStatusText(text, mode);
    }

    public void setStatusProgress(int value) {
        getStatusTarget().setStatusProgress(value);
    }

    public void setStatus(Object id, Object value) {
        getStatusTarget().setStatus(id, value);
    }

//---- dialogs ---------------------------------------------------------------

    private DesktopWindow getDialogWindow() {
        // The window's own dialogs are used only when no dialog parent is set and the window is
        // live.
        if (dialogParent == null && desktopWindow != null && !desktopWindow.isDisposed())
            return desktopWindow;
        return null;
    }

    public void showErrorDialog(String msg) {
        DesktopWindow dw = getDialogWindow();
        if (dw != null)
            dw.showErrorDialog(msg);
        else
            showErrorDialog(getName() + " error", msg);
    }

    public void showErrorDialog(String title, String msg) {
        JOptionPane.showMessageDialog(getComponent(), msg, title, JOptionPane.ERROR_MESSAGE);
    }

    public void showExceptionDialog(String msg, Throwable t) {
        showExceptionDialog(msg, new Throwable[] {t});
    }

    public void showExceptionDialog(String msg, Throwable[] t) {
        DesktopWindow dw = getDialogWindow();
        if (dw != null) {
            dw.showExceptionDialog(msg, t);
        } else {
            // A null message counts as empty, and each throwable gets a line of its own.
            StringBuffer buf = new StringBuffer(msg != null ? msg : "");
            for (int i = 0; i < t.length; i++) {
                // No leading newline when the message is empty.
                if (buf.length() > 0)
                    buf.append('\n');
                buf.append(t[i]);
            }
            showErrorDialog(buf.toString());
        }
    }

    public void showMessageDialog(String msg) {
        DesktopWindow dw = getDialogWindow();
        if (dw != null)
            dw.showMessageDialog(msg);
        else
            JOptionPane.showMessageDialog(getComponent(), msg, getName() + " message", JOptionPane.INFORMATION_MESSAGE);
    }

    public void showWarningDialog(String msg) {
        DesktopWindow dw = getDialogWindow();
        if (dw != null)
            dw.showWarningDialog(msg);
        else
            JOptionPane.showMessageDialog(getComponent(), msg, getName() + " warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * @param type option type of JOptionPane
     * @return the option chosen
     */
    public int showWarningDialog(String msg, int type) {
        DesktopWindow dw = getDialogWindow();
        if (dw != null)
            return dw.showWarningDialog(msg, type);
        return showWarningDialog(msg, getName() + " warning", type);
    }

    public int showWarningDialog(String msg, String title, int type) {
        return JOptionPane.showConfirmDialog(getComponent(), msg, title, type, JOptionPane.WARNING_MESSAGE);
    }

//---- logging ---------------------------------------------------------------

    public void debug(String msg) {
        log.debug(msg);
    }

    public void info(String msg) {
        log.info(msg);
    }

    public void warn(String msg) {
        log.warn(msg);
    }

    public void error(String msg) {
        log.error(msg);
    }

    public void error(Throwable t) {
        // The message is the throwable's text, or "null" when it is null.
        log.error(String.valueOf(t), t);
    }

    public void error(String msg, Throwable t) {
        log.error(msg, t);
    }

    public String toString() {
        return "ApplicationContext[" + getName() + "]";
    }
}
