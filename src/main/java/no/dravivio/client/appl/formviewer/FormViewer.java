/*
 * Shows a form loaded from an address in a scrolling window, lets the user edit and save it, and
 * keeps shown attribute values current by listening for attribute-change notifications.
 * handleAddress is the entry point. It first asks whether unsaved edits should be saved. It then
 * queues a background operation that clears the old form, builds a model, runs the onLoad script,
 * builds the components, fetches values behind a progress panel, runs postFetch and registers one
 * notification listener per object identifier that has attribute nodes. Background code hands each
 * Swing change to the event thread with invokeAndWait or invokeLater, and checks isCancelled
 * between steps so a newer load or a stop can cut it short. The flags inProgress, isSaving and
 * isChanging are shared by loads, saves and notification callbacks to decide whether to cancel,
 * prompt or refresh.
 */
package no.dravivio.client.appl.formviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.PanelUI;

import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxProgressBar;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.ICustomUI;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.MouseGestureListener;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormModelAdapter;
import no.dravivio.client.gui.forms.AxxFormModelListener;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.elements.Label;
import no.dravivio.client.gui.forms.elements.Table;
import no.dravivio.client.gui.plaf.basic.BasicFormUI;
import no.dravivio.client.gui.plaf.form.AxxFormUI;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.gui.wfwizard.VerticalViewport;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.AVCFilter;

/**
 * The FormViewer allows the user to load and edit forms.
 * 
 * @see AxxFormContainer
 */
public class FormViewer extends CommonWindow implements IRefreshOperations,
    IFileOperations, ICustomUI, FormViewerConstants, IOpenLinks
{
    /**
     * Replaced by a new container in initUI; every other method reaches the current model through
     * this field.
     */
    private AxxFormContainer      form           = new AxxFormContainer();
    /**
     * Shown in the scroll pane's viewport instead of the form while values are being fetched.
     */
    private JPanel                progressPanel;
    private AxxProgressBar        progressBar;
    /**
     * Created in initUI; its viewport switches between form and progressPanel during a load.
     */
    private JScrollPane           scrollPane;
    /**
     * True from the start of a load until its operation ends. handleAddress uses it to cancel a
     * running load, and it is also set while the onSave refresh refetches values.
     */
    private boolean               inProgress     = false;
    /**
     * Created on the first addAVCListeners call and keyed by object identifier, so
     * removeAVCListeners can unregister each listener from the shared notification handler.
     */
    private Map<MOID, AVCListener> avcListeners;
    /**
     * Set for the duration of saveInCurrentThread; while true, askSaveChanges returns at once
     * without prompting.
     */
    private boolean               isSaving       = false;
    /**
     * True while handleAddress moves to an address with a different label, until the queued load
     * finishes; refreshData and the onSave refresh do nothing while it is set.
     */
    private boolean               isChanging     = false;
    /**
     * Last address given to handleAddress; its label is compared with the next one to tell a
     * reload from a change of form.
     */
    private Address               oldAddress     = null;
    /**
     * Focus owner captured before a save so focus can be given back once the form is re-enabled.
     */
    private Component             lastFocusComp  = null;

    /**
     * Receives attribute-change notifications for one object and turns each into a refreshData
     * call for that object and attribute.
     */
    private class AVCListener implements NotificationListener
    {
        public void handleNotification(Notification notification, Object handback)
        {
            // Only a MoAttributeList carries a MOID, so other attribute list types are ignored;
            // only the first attribute of the list is passed on, so refreshData sees only that
            // attribute's name.
            if (((AVCNotification) notification).getAttributeList() instanceof MoAttributeList)
            {
                refreshData(((MoAttributeList) ((AVCNotification) notification).getAttributeList())
                    .getMOID(), ((AVCNotification) notification)
                    .getAttributeList().get(0));
            }
        }

        public void handleNotifications(List<Notification> notifications, Object handback)
        {
            // A batch is handled one notification at a time, in list order, through the
            // single-notification path.
            for (int i = 0; i < notifications.size(); i++)
            {
                handleNotification(notifications.get(i), handback);
            }
        }
    }

    /**
     * Listen on form model changes
     */
    private AxxFormModelListener modelListener = new AxxFormModelAdapter()
    {
        // Both kinds of property change re-read the edited flag of the whole model, not just the
        // changed node, so Save turns off as soon as the model reports no edits.
        public void nodePropertyChanged(PropertyChangeEvent e)
        {
            if (e.getPropertyName().equals("value")
                || e.getPropertyName().equals("edited"))
            {
                boolean edited = form.getModel().isEdited();
                // Enable the save button when the model is edited
                appContext.setActionEnabled(SaveAction.class, edited);
            }
        }

        // A model notification named "refresh" reloads the whole form through refresh(); any other
        // name is ignored.
        public void notificationReceived(String name)
        {
            if (name.equals("refresh"))
            {
                refresh();
            }
        }
    };

    /**
     * Make it possible to use gestures for back and forward navigation.
     */
    private MouseGestureListener gestureListener = new MouseGestureListener()
    {
        // Gestures delegate to the navigation operations held by the application context; the
        // listener is installed on the container in initUI and again on each newly built component
        // tree during a load.
        public void back()
        {
            appContext.get(INavigationOperations.class)
                .back();
        }

        public void forward()
        {
            appContext.get(INavigationOperations.class)
                .forward();
        }
    };

    /**
     * Creates a new form viewer, without any content. Use
     * open() to add content to the FormViewer.
     */
    public FormViewer()
    {
    }

    /**
     * Collects the distinct MOIDs of nodes tagged "attribute" (case-insensitive) and registers one
     * filtered listener per MOID. For example, three attribute nodes spread over two objects give
     * two listeners. Any listeners from an earlier call are unregistered first.
     */
    private void addAVCListeners() {
        AxxFormModel model = form.getModel();
        Map<MOID, MOID> moids = new HashMap<MOID, MOID>();

        // The first call only creates the map; later calls unregister the previous listeners so a
        // reload does not leave old listeners registered beside the new ones.
        if (avcListeners == null) {
            avcListeners = new HashMap<MOID, AVCListener>();
        } else {
            removeAVCListeners();
        }
        
        // Loop through all form nodes and find all MOIDs that have at least
        // one attribute node.
        AxxFormNode[] nodes = model.getAllNodes();
        for (int i = 0; i < nodes.length; i ++) {
            if (nodes[i].getTag().equalsIgnoreCase("attribute")) {
                // Key and value are the same, so the map acts as a set and duplicate MOIDs
                // collapse into one entry.
                moids.put(nodes[i].getMOID(), nodes[i].getMOID());
            }
        }
        Iterator<MOID> iter = moids.keySet().iterator();
        while (iter.hasNext()) {
            MOID moid = iter.next();
            // Make a filter that tests for changes in this MOID only
            AVCFilter filter = new AVCFilter(moid);
            AVCListener listener = new AVCListener();
            avcListeners.put(moid, listener);
            // The handback is null; AVCListener never reads it.
            MgtUtil.getInstance().getNotificationHandler().
                addNotificationListener(listener, filter, null);
        }
    }
    
    /**
     * Unregisters every listener in the map from the shared notification handler; the map entries
     * themselves are left in place, and nothing happens if the map was never created.
     */
    private void removeAVCListeners()
    {
        if (avcListeners != null)
        {
            Iterator<MOID> iter = avcListeners.keySet().iterator();
            while (iter.hasNext()) {
                MOID moid = iter.next();
                MgtUtil.getInstance().getNotificationHandler().
                removeNotificationListener(avcListeners.get(moid));
            }
        }
    }

    /**
     * Builds the window: actions, title, size, the scroll pane with its vertical viewport, the
     * progress panel and the initial enabled states of the actions.
     */
    public void initUI()
    {
        initUI(FormViewerApplicationContext.ACTIONS);
        setTitle("$FormViewer.TITLE");
        setLocation(100, 100);
        setSize(400, 500);

        // A fresh container replaces the one from the field initializer and becomes the main focus
        // target, so every later step works on this instance.
        form = new AxxFormContainer();
        setMainFocus(form);
        setLayout(new BorderLayout());
        // If the content pane already holds components from an earlier call, the previous scroll
        // pane is removed before a new one is built.
        if (getContentPane().getComponentCount() > 0)
        {
            remove(scrollPane);
        }
        scrollPane = new JScrollPane();
        VerticalViewport view = new VerticalViewport();
        scrollPane.setViewport(view);
        scrollPane.setViewportView(form);
        // Each scroll bar among the scroll pane's children gets a unit increment of 4 per scroll
        // step.
        Component[] c = scrollPane.getComponents();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] instanceof JScrollBar)
            {
                ((JScrollBar) c[i]).setUnitIncrement(4);
            }
        }
        // remove the first toolbar button
        toolbar.remove(0);
        add(scrollPane, BorderLayout.CENTER);

        // Later code casts form.getUI() to BasicFormUI and AxxFormUI to set the title and help, so
        // it depends on the UI installed here.
        form.setUI(new AxxFormUI());
        MouseGestureListener.installMouseGesturesRecursively(form, gestureListener);

        getViewMenu(viewMenu);
        // Stop and Save start disabled; a load turns Stop on for its duration, and model edits
        // turn Save on through modelListener.
        appContext.setActionEnabled(new Class[] { StopAction.class,
            SaveAction.class }, false);
        // The "filename" entry holds "nofile" until a loaded form's title is set as the file name.
        appContext.add("filename", "nofile");
        // The container is registered as the active AxxFormContainer and given the same context,
        // so both sides can reach each other through appContext.
        appContext.setActive(AxxFormContainer.class, form);
        form.setApplicationContext(appContext);

        progressPanel = new JPanel();
        progressPanel.setLayout(new GridBagLayout());

        // The translated label is padded with five spaces to keep it apart from the bar that
        // follows it.
        progressPanel.add(new JLabel(TranslationManager.getInstance().getString(
            "$FormViewer.LOADING_FORM")
            + "     "), new GridBagConstraints());
        // Range 0 to 100; handleAddress sets it to 0 and then -2 just before fetching, and back to
        // 0 afterwards.
        progressBar = new AxxProgressBar(0, 100);
        progressPanel.add(progressBar, new GridBagConstraints());
        progressPanel.setBackground(Color.WHITE);
        appContext.setMaximumOperations(2);
        Container container = getFrame().getContentPane();
        // When the frame's content pane is a ClosePane, its close button is hidden.
        if (container instanceof ClosePane)
        {
            ClosePane closePane = (ClosePane) container;
            closePane.getCloseButton().setVisible(false);
        }
    }

    /**
     * Generate the user interface for a specified address.
     * 
     * @param addr the template address
     */
    public Address handleAddress(Address addr)
    {
        // After the superclass call, the label comparison decides between reload and change. The
        // load is queued only when askSaveChanges allows it; otherwise the form is cleared. addr
        // is returned unchanged in every case.
        super.handleAddress(addr);
        // Labels are compared case-insensitively. The first call, with no previous address, counts
        // as a change, so isChanging is true until that load ends.
        if (oldAddress!=null && oldAddress.getLabel().equalsIgnoreCase(addr.getLabel())) {
            // This is a reload
            isChanging = false;
        } else {
            // This is an address change of the form we are currently viewing
            isChanging = true;
        }
        // Stored before the save prompt, so it is updated even when the user cancels.
        oldAddress = addr;
        // This may show a dialog and commit the model synchronously before the load starts.
        if (askSaveChanges())
        {
            // A load that is still running is cancelled, so its later isCancelled checks keep it
            // from touching the form this new load will fill.
            if (inProgress)
            {
                AppOperation current = appContext.getAppThread().getCurrentOperation();
                if (current != null)
                {
                    current.cancel();
                }
            }

            // Cleared again at the end of the queued operation, and also by showErrorMessage.
            inProgress = true;
            appContext.setActionEnabled(SaveAction.class, false);
            addRecent(addr.toString());
            setCursor(Cursor.WAIT_CURSOR);

            try
            {
                // The load runs as a queued AppOperation, so this method returns before the form
                // is shown.
                appContext.addOp(new AppOperation()
                {
                    public Object execute()
                    {
                        try
                        {
                            // Each step checks isCancelled. A cancelled load skips the remaining
                            // form work, but the tail of execute still runs: it resets actions and
                            // flags and calls addAVCListeners.
                            if (!isCancelled())
                            {
                                // invokeAndWait makes clearForm finish on the event thread,
                                // unregistering listeners and cleaning up the old model, before
                                // the new model is attached.
                                SwingUtilities.invokeAndWait(new Runnable()
                                {
                                    public void run()
                                    {
                                        clearForm(); 
                                    }
                                });
                            }
                            
                            AxxFormModel model = null;
                            String helpCmd = null;
                            if (!isCancelled()) {
                                // From here on, any exception thrown while building, scripting or
                                // fetching falls to the catch below and is passed to
                                // showErrorMessage.
                                model = new AxxFormModel(addr);
                                // The model is made active and given modelListener before it is
                                // attached, so Save tracking and "refresh" notifications work from
                                // the start.
                                appContext.setActive(AxxFormModel.class, model);
                                model.addModelListener(modelListener);
                                form.setModel(model, false);
                                // The root's "help" property and MOID set up context-sensitive
                                // help; the returned command is later handed to the form UI.
                                String help = (String) model.getRoot().getProperty("help");
                                helpCmd = appContext.setContextSensitiveHelp(addr, help,
                                    model.getRoot().getMOID(), appContext
                                        .getBaseContextId());
                                // onLoad runs after the model is attached but before components
                                // exist or values are fetched. It uses the model's own script or a
                                // new AxxMacro. A Throwable that is returned rather than thrown is
                                // shown in a dialog, and the load carries on.
                                String onLoad = (String) model.getRoot().getProperty("onLoad");
                                if (onLoad != null) { 
                                    AxxMacro macro = getModel().getScript();
                                    if (macro == null) {
                                        macro = new AxxMacro();
                                    }
                                    macro.setApplicationContext(appContext);
                                    Object result = macro.call(onLoad);
                                    if (result instanceof Throwable)
                                    {
                                        appContext.showErrorDialog(result.toString());
                                    }
                                }
                            }
                            
                            // Final so the event-thread Runnable can capture it; it is null only
                            // when the load was cancelled.
                            final JComponent center;
                            if (!isCancelled())
                            {
                                center = form.createForm();
                            }
                            else
                            {
                                center = null;
                            }
                            
                            if (!isCancelled())
                            {
                                SwingUtilities.invokeAndWait(new Runnable()
                                {
                                    public void run()
                                    {
                                        // The form in the viewport is replaced by the progress
                                        // panel until the fetch completes.
                                        progressBar.setValue(0);
                                        progressBar.setValue(-2);
                                        scrollPane.setViewportView(progressPanel);
                                    }
                                });
                            }
                            
                            // Stop is turned on even for a cancelled load; the end of execute
                            // turns it off again.
                            appContext.setActionEnabled(StopAction.class, true);
                            if (!isCancelled())
                            {
                                // initUI only covered the container itself, so gestures are
                                // installed on each newly built component tree.
                                MouseGestureListener.installMouseGesturesRecursively(center,
                                    gestureListener);
                                // helpCmd is copied to a final local so the Runnable can use it.
                                final String tmpHelp = helpCmd;
                                if (!isCancelled())
                                {
                                    SwingUtilities.invokeAndWait(new Runnable()
                                    {
                                        public void run()
                                        {
                                            scrollPane.setBackground(form.getBackground());
                                            // The form stays disabled while values are fetched and
                                            // is enabled again in the last event-thread step.
                                            form.setEnabled(false);
                                            form.setFormComponent(center);
                                            PanelUI ui = form.getUI();
                                            if (ui instanceof BasicFormUI)
                                            {
                                                ((AxxFormUI) ui).setHelp(tmpHelp);
                                            }
                                        }
                                    });
                                }
                                if (!isCancelled() && model != null)
                                {
                                    // Values are fetched on this worker thread while the progress
                                    // panel is showing.
                                    model.fetch(appContext);
                                }
                                
                                if (!isCancelled())
                                {
                                    SwingUtilities.invokeAndWait(new Runnable()
                                    {
                                        public void run()
                                        {
                                            // The form returns to the viewport once values are in.
                                            scrollPane.setViewportView(form);
                                            progressBar.setValue(0);
                                        }
                                    });
                                }
                                
                                // postFetch comes from the root node and runs after the fetch; a
                                // returned Throwable is shown the same way as for onLoad.
                                String postFetch = null;
                                if (model != null) {
                                    postFetch = (String) model.getRoot().getProperty("postFetch");
                                }
                                if (postFetch != null) { 
                                    AxxMacro macro = getModel().getScript();
                                    if (macro == null) {
                                        macro = new AxxMacro();
                                    }
                                    macro.setApplicationContext(appContext);
                                    Object result = macro.call(postFetch);
                                    if (result instanceof Throwable)
                                    {
                                        appContext.showErrorDialog(result.toString());
                                    }
                                }
                                if (!isCancelled())
                                {
                                    SwingUtilities.invokeAndWait(new Runnable()
                                    {
                                        public void run()
                                        {
                                            // Re-enables the form and gives application focus to
                                            // the newly built component tree.
                                            form.setEnabled(true);
                                            addAppFocus(center, true);
                                         }
                                    });
                                }
                            }
                        }
                        catch (Throwable t)
                        {
                            // Errors from a cancelled load are not shown. Otherwise
                            // showErrorMessage loads the error form through another handleAddress
                            // call.
                            if (!isCancelled())
                            {
                                showErrorMessage(t);
                            }
                        }
                        if (!isCancelled())
                        {
                            // Status, cursor and title are updated later on the event thread. The
                            // title is the root's "title" property resolved with the model as
                            // context provider, and it is also used as the file name.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    appContext.setStatusText("$READY", 2);
                                    setCursor(null);
                                    AxxFormModel model = form.getModel();
                                    String title = CommandManager.resolveContext((String) model
                                        .getRoot().getProperty("title"), model);
                                    ((BasicFormUI) form.getUI()).setTitle(title);
                                    setFileName(title);
                                }
                            });
                            
                        }
                        
                        // These run whether or not the load was cancelled or failed: Stop off,
                        // Refresh on, and Save off because a freshly loaded form has no edits.
                        appContext.setActionEnabled(StopAction.class,
                            false);
                        appContext.setActionEnabled(RefreshAction.class,
                            true);
                        appContext.setActionEnabled(SaveAction.class, false);
                        inProgress = false;
                        // A cancelled load still resets status and cursor, but leaves the title
                        // alone.
                        if (isCancelled())
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    appContext.setStatusText("$READY", 2);
                                    setCursor(null);
                                }
                            });
                        }
                        // Listeners are registered for whatever model the form holds at this
                        // point, including after a cancelled or failed load.
                        addAVCListeners();
                        // Cleared only here, so refreshData ignores notifications for the whole
                        // duration of a load.
                        isChanging = false;
                        return null;
                    }
                });
            }
            catch (Throwable t)
            {
                // Reached only if queueing the operation itself throws; the UI is reset and the
                // error form is shown.
                appContext.setStatusText("$READY", 2);
                appContext.setActionEnabled(StopAction.class, false);
                setCursor(null);
                showErrorMessage(t);
            }
        }
        else
        {
            // the user pressed cancel
            clearForm();
        }
        return addr;
    }

    /**
     * Determine if the current form is being changed to another address.
     * @return true while the viewer is changing to a different address
     */
    boolean isChanging() {
        return isChanging;
    }

    /**
     * Ask the user if changes to the current form should be saved.
     * @return true if it's ok to continue, false if the user
     * pressed cancel.
     */
    public boolean askSaveChanges()
    {
        // While a save is running, no prompt is shown and the caller may continue.
        if (isSaving)
        {
            return true;
        }
        AxxFormModel model = form.getModel();
        
        // Any table cell still being edited is stopped, so its pending value reaches the model
        // before the edited check.
        Collection<JComponent> comps = form.getFormComponents();
        Iterator<JComponent> iter = comps.iterator();
        while (iter.hasNext())
        {
            Object comp = iter.next();
            if (comp instanceof Table)
            {
                Table tab = (Table) comp;
                if (tab.getTable().isEditing())
                {
                    tab.getTable().editingStopped(null);
                }
            }
        }
        if (model != null && model.isEdited())
        {
            // A Yes answer saves synchronously on the calling thread, and false is returned if the
            // model is still edited afterwards. Cancel or closing the dialog returns false. No
            // falls through to true, so the edits are dropped by whatever the caller does next.
            int result = appContext.showWarningDialog("$DO_YOU_WANT_TO_SAVE_CHANGES",
                JOptionPane.YES_NO_OPTION);
            // Yes
            if (result == JOptionPane.YES_OPTION)
            {
                saveInCurrentThread();
                if (model.isEdited())
                {
                    return false;
                }
            }
            // Cancel
            else if (result == JOptionPane.CANCEL_OPTION
                || result == JOptionPane.CLOSED_OPTION)
            {
                return false;
            }
        }
        return true;
    }

    private void showErrorMessage(final Throwable t)
    {
        final Address oldAddr = address;
        String tmp = address.toString();
        int pos = tmp.indexOf('?');
        // Cleared before the nested handleAddress call, so that call does not try to cancel the
        // operation that is reporting this error.
        inProgress = false;
        if (pos != -1)
        {
            tmp = tmp.substring(0, pos);
        }
        final String file = tmp;
        // This nested call queues the error form's own load; the operation below then looks up
        // that form's "Error" node.
        handleAddress(new Address("form://../res/forms/Error.form"));

        appContext.addOp(new AppOperation()
        {
            public Object execute()
            {
                try
                {
                    AxxFormModel model = getModel();
                    // If the node is missing or its element is not a Label, the exception is
                    // swallowed by the catch below and nothing more is shown.
                    final Label label = (Label) form.getElement(model
                        .getNode("Error"));
                    if (!isCancelled()) {
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            public void run()
                            {
                                // FileNotFoundException gets the translated "$FILE_NOT_FOUND" text
                                // with the address. AxxRuntimeException and RemoteException use
                                // their getMessage. Any other throwable uses its toString.
                                String msg = t.toString();
                                if (t instanceof FileNotFoundException)
                                {
                                    msg = TranslationManager.getInstance().getFormattedString(
                                        "$FILE_NOT_FOUND",
                                        new Object[] { address.toString() });
                                }
                                else if (t instanceof AxxRuntimeException)
                                {
                                    msg = ((AxxRuntimeException) t).getMessage();
                                }
                                else if (t instanceof RemoteException)
                                {
                                    msg = ((RemoteException) t)
                                        .getMessage();
                                }
                                        
                                // The log entry names the address without its query part, with the
                                // throwable attached.
                                Logger.getLogger().error(TranslationManager.getInstance().getString("$THE_PAGE_CANNOT_BE_DISPLAYED") + ": "+file, t);
                                label.setText(msg);
                                label.setVisible(true);
                    
                            }
                        });
                    }
                }
                catch (Throwable ignore)
                {
                    // Unable to load the error form.
                }
                return null;
            }
        });
        // Restoring the field lets refresh reload the address that failed rather than the error
        // form.
        address = oldAddr;
    }

    /**
     * Reload the current form.
     */
    public void refresh()
    {
        // Keeps the address, clears the field and passes the kept value back to handleAddress.
        // Because its label matches oldAddress, this counts as a reload and isChanging stays
        // false.
        Address savedAddress = address;
        DesktopWindow parentWindow = getDesktopParent();
        // Inside a Viewer, focus moves to the viewer's container before the reload.
        if (parentWindow instanceof Viewer)
        {
            Viewer viewer = (Viewer) parentWindow;
            viewer.setFocusToContainer();
        }
        address = null;
        handleAddress(savedAddress);
    }

    /** 
     * The amount of milliseconds to wait for the operation to respond to the stop msg 
     */
    private static final long STOP_TIMEOUT = 5000L;

    /**
     * Stops the current FormViewer operations, if any.
     */
    public void stop()
    {
        // The current operation is cancelled with false, then polled every 25 ms until it stops
        // running or STOP_TIMEOUT (5000 ms) has passed. For example, an operation that ends after
        // 60 ms ends the loop after about three sleeps.
        super.stop();
        AppOperation current = appContext.getAppThread().getCurrentOperation();
        appContext.getAppThread().cancelCurrent(false);
        long start = System.currentTimeMillis();
        long time = 0;
        while (current != null && current.isRunning() && time < STOP_TIMEOUT)
        {
            try
            {
                Thread.sleep(25);
            }
            catch (InterruptedException ex)
            {
                // Clearing the interrupt status keeps the next sleep from throwing at once, so
                // waiting goes on until the timeout.
                Thread.interrupted();
            }
            finally 
            {
                // Elapsed time is updated in finally, so even an interrupted sleep counts toward
                // the limit and the loop ends.
                time = System.currentTimeMillis() - start;
            }
        }
        // The test is strictly greater, so an elapsed time of exactly 5000 ms ends the loop
        // without a warning; with no current operation, time stays 0.
        if (time > STOP_TIMEOUT)
        {
            log.warn("Stop command timed out for operation :" + current);
        }
    }

    /**
     * Returns the form viewers configuration
     */
    public Env getConfig()
    {
        // The recent-address menu is saved before the superclass builds the configuration, and
        // loaded in setConfig only after the superclass has applied it.
        if (getRecentMenu() != null)
        {
            getRecentMenu().saveMenu();
        }
        return super.getConfig();
    }

    /**
     * Sets the form viewers configuration
     */
    public void setConfig(Env env)
    {
        super.setConfig(env);
        if (getRecentMenu() != null)
        {
            getRecentMenu().loadMenu();
        }
    }

    public void open(String location)
    {
        // The string is wrapped in an Address and goes through the same save prompt and queued
        // load as any other address.
        handleAddress(new Address(location));
    }

    /**
     * Acts only when the model shows the attribute and no load is changing the address. Only the
     * first matching node is used. The value carried by the notification is not applied; that
     * node's values are fetched again in a queued operation while the form is disabled.
     */
    public void refreshData(MOID attMoid, final Attribute toUpdate) {
        // Only refresh when the attribute is shown and the address is not changing
        if (form.getModel().getNodes(attMoid, toUpdate.getName()).length != 0 && !isChanging) {
            final AxxFormNode node = form.getModel().getNodes(attMoid, toUpdate.getName())[0];
    
            appContext.addOp(new AppOperation()
            {
                public Object execute()
                {
                    try
                    {
                        if (!isCancelled())
                        {
                            SwingUtilities.invokeAndWait(new Runnable()
                            {
                                public void run()
                                {
                                    form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                    appContext.setStatusText(
                                        "$FormViewer.LOADING_FORM", 1);
                                    form.setEnabled(false);
                                }
                            });
                        }
                        if (!isCancelled())
                        {
                            // Fetches values for just this node on the worker thread, not the
                            // whole form.
                            form.getModel().fetchValues(appContext, node);
                        }
                        if (!isCancelled())
                        {
                            SwingUtilities.invokeAndWait(new Runnable()
                            {
                                public void run()
                                {
                                    setCursor(null);
                                    appContext.setStatusText("$READY", 2);
                                    form.setEnabled(true);
                                    form.setCursor(null);
                                    // The title is resolved again from the root "title" property
                                    // after the node's values have been fetched.
                                    AxxFormModel model = form.getModel();
                                    String title = CommandManager.resolveContext((String) model
                                        .getRoot().getProperty("title"), model);
                                    ((AxxFormUI) form.getUI()).setTitle(title);
                                    setFileName(title);
                                }
                            });
                        }
                    }
                    catch (Exception t)
                    {
                        // A failed refetch shows the error form, then re-enables the container and
                        // clears its cursor.
                        showErrorMessage(t);
                        form.setEnabled(true);
                        form.setCursor(null);
                    }
                    return null;
                }
            }
            );
        }
    }

    /**
     * Runs the commit on the caller's thread and sends UI changes to the event thread with
     * invokeLater. isSaving is set for the whole commit. The commit result chooses what follows:
     * an onSave of "refresh" queues a refetch unless isChanging is set; an onSave containing '('
     * runs as a script; a failed commit only resets the status.
     */
    private void saveInCurrentThread() {
        boolean saved = false;
        isSaving = true;
        lastFocusComp = FocusManager.getCurrentManager().getFocusOwner();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Focus goes to the form and the form is disabled on the event thread, after the
                // current focus owner has been saved.
                form.requestFocus();
                form.setEnabled(false);
                form.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                appContext.setActionEnabled(StopAction.class, true);
                appContext.setStatusProgress(-2);
            }
        });
        try {
            // Save stays enabled if edits remain after commit; askSaveChanges checks the same
            // edited flag to decide whether to continue.
            saved = form.getModel().commit(appContext);
            appContext.setActionEnabled(SaveAction.class, form.getModel()
                .isEdited());
        } catch (Throwable t) {

            // A thrown exception is logged and shown in a dialog and leaves saved false, so no
            // onSave action runs.
            Logger.getLogger().error(
                TranslationManager.getInstance().getString(
                    "$UNABLE_TO_SAVE_CHANGES"), t);
            appContext.showExceptionDialog(null, t);
        }
        isSaving = false;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                form.setEnabled(true);
                form.setCursor(null);
                if (lastFocusComp != null)
                {
                    lastFocusComp.requestFocus();
                }
                lastFocusComp = null;
            }
        });
        appContext.setActionEnabled(StopAction.class, false);
        // When commit reports success, the status finishes and the root's onSave property is
        // checked.
        boolean wasSaved = saved;
        if (wasSaved)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    appContext.setStatusProgress(100);
                    appContext.setStatusText("$READY");
                }
            });
            final AxxFormNode root = form.getModel().getRoot();
            // onSave 
            String onSave = (String) root.getProperty("onSave");
            // The match is exact and case-sensitive: "refresh" refetches all values, "doSave()"
            // runs as a script, and "Refresh" does nothing.
            if (onSave != null && onSave.equals("refresh") && !isChanging)
            {
                // Fetch the form values again
                appContext.addOp(new AppOperation()
                {
                    public Object execute()
                    {
                        try
                        {
                            if (!isCancelled())
                            {
                                SwingUtilities.invokeAndWait(new Runnable()
                                {
                                    public void run()
                                    {
                                        // inProgress is set on the event thread for the duration
                                        // of the refetch, so a handleAddress call meanwhile
                                        // cancels this operation.
                                        inProgress = true;
                                        form.setCursor(Cursor
                                            .getPredefinedCursor(Cursor.WAIT_CURSOR));
                                        appContext.setStatusText(
                                            "$FormViewer.LOADING_FORM",
                                            1);
                                        form.setEnabled(false);
                                    }
                                });
                            }
                            if (!isCancelled())
                            {
                                // Fetches every value of the current model on the worker thread.
                                form.getModel().fetch(appContext);
                            }
                            if (!isCancelled())
                            {
                                SwingUtilities.invokeAndWait(new Runnable()
                                {
                                    public void run()
                                    {
                                        setCursor(null);
                                        appContext.setStatusProgress(100);
                                        appContext.setStatusText("$READY", 2);
                                        inProgress = false;
                                        form.setEnabled(true);
                                        form.setCursor(null);
                                        AxxFormModel model = form.getModel();
                                        String title = CommandManager.resolveContext((String) model
                                            .getRoot().getProperty("title"), model);
                                        ((BasicFormUI) form.getUI()).setTitle(title);
                                        setFileName(title);
                                    }
                                });
                            }
                        }
                        catch (Exception t)
                        {
                            // On failure the error form is shown, the container is re-enabled and
                            // inProgress is cleared.
                            FormViewer.this.showErrorMessage(t);
                            form.setEnabled(true);
                            form.setCursor(null);
                            inProgress = false;
                        }
                        return null;
                    }
                });
            }
            else if (onSave != null && onSave.indexOf('(') > -1) {
                // The value is a script function call; execute it.
                AxxMacro macro = getModel().getScript();
                // The script's return value is not used here, unlike onLoad and postFetch.
                if (macro == null) {
                    macro = new AxxMacro();
                }
                macro.setApplicationContext(appContext);
                macro.call(onSave);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    appContext.setStatusProgress(100);
                    appContext.setStatusText("$READY", 2);
                }
            });
            // A commit that reports failure clears inProgress.
            inProgress = false;
        }
    }

    /**
     * Save the changes of the current form.
     * @param location not used
     */
    public void save(String location)
    {
        // The location argument is ignored; the save runs as a queued operation, so
        // saveInCurrentThread runs off the event thread here.
        appContext.addOp(new AppOperation()
        {
            public Object execute()
            {
                saveInCurrentThread();
                return null;
            }
        });
    }

    /**
     * Retrieves the context for this viewer.
     * @param id the full context.to.resolve
     * @return a string with the resolved context
     * @see CommandManager#resolveContext(String, IContextProvider)
     */
    public String getContext(String id)
    {
        // Tries three sources in order: a form element named in the id, then the model, then the
        // superclass.
        String res = null;
        if (id.startsWith("form."))
        {
            try
            {
                // Splits only at the first dot, so "form.name.value" looks up the node
                // "name.value"; if that lookup fails or throws, the model is asked instead.
                String[] items = id.split("\\.", 2);
                AxxFormNode node = form.getModel().getNode(items[1]);
                IFormElement element = form.getElement(node);
                if (element instanceof IContextProvider)
                {
                    res = CommandManager.resolveContext(id, (IContextProvider) element);
                }
            }
            catch (Throwable t)
            {
                // not a form element
            }
        }
        if (res == null)
        {
            // A null from the element step, or an id without the "form." prefix, goes to the
            // model; a null there goes to the superclass.
            res = form.getModel().getContext(id);
        }
        if (res != null)
        {
            return res;
        }
        return super.getContext(id);
    }

    /** 
     * The page will be removed from display. Ask to save changes if needed.
     */
    public void pageWillBecomeInvisible()
    {
        // The answer to the prompt is not used; the running operation is cancelled with true and
        // the form is cleared either way.
        askSaveChanges();
        AppThread appThread = appContext.getAppThread();
        if (appThread != null)
        {
            appThread.cancelCurrent(true);
        }
        clearForm();
    }
    private void clearForm()
    {
        // Unregisters listeners, blanks the title, removes the components and cleans up the old
        // model. An empty model is then set, so getModel still returns a model afterwards.
        removeAVCListeners();
        ((BasicFormUI) form.getUI()).setTitle("");
        form.removeForm();
                
        AxxFormModel m = form.getModel();
        if (m != null) {
            m.cleanUp();
        }
        form.setModel(new AxxFormModel(), false);
    }

    public AxxFormModel getModel()
    {
        return form.getModel();
    }

    public void setModel(AxxFormModel model)
    {
        form.setModel(model);
    }

    public void cleanUp()
    {
        // Listeners are unregistered and the model cleaned up before the superclass cleans up the
        // window.
        removeAVCListeners();
        if (form != null && form.getModel() != null)
        {
            form.getModel().cleanUp();
        }
        super.cleanUp();
    }

    public void windowClosing()
    {
        // The window closes only when askSaveChanges allows it; the form components are removed
        // first.
        if (askSaveChanges())
        {
            // Remove the form before closing
            form.removeForm();
            super.windowClosing();
        }
    }

    /**
     * Open a link in the parent window, or in this viewer if the parent
     * cannot open links.
     */
    public void openLink(Address linkAddress) {
        // A parent window that implements IOpenLinks handles the link; otherwise it is loaded here
        // through handleAddress.
        DesktopWindow dw = getDesktopParent();
        if (dw != null && dw instanceof IOpenLinks) {
            ((IOpenLinks) dw).openLink(linkAddress);
        } else { 
            handleAddress(linkAddress);
        }
    }
    public void openLinkInNewWindow(Address linkAddress) {
        // With no parent able to open links, the link goes to a "Browser.Run" command instead.
        DesktopWindow dw = getDesktopParent();
        if (dw != null && dw instanceof IOpenLinks) {
            ((IOpenLinks) dw).openLinkInNewWindow(linkAddress);
        } else { 
            try {
                // Single quotes in the address are escaped with a backslash to keep it inside the
                // quoted argument, so a'b becomes Browser.Run(address:'a\'b').
                String cmd = "Browser.Run(address:'"+linkAddress.toString().replaceAll("'", "\\\\'")+"')";
                CommandManager.getInstance().execute(cmd, null); 
            } catch (Exception e){
                // A failed launch is shown in an exception dialog, and this viewer's form is left
                // unchanged.
                appContext.showExceptionDialog("Unable to launch a new window for the link", e);
            }
        }
    }

}
