/*
 * Shows one of several object views in a window, switching between them with a CardLayout.
 * handleAddress reads the "view" parameter and passes it to showView. showView creates a missing
 * view and caches it by id, makes it current and visible, then queues the view's own address
 * handling as an application operation. initUI must run first to build the maps. setConfig stores
 * a configuration per view id, and addView hands it to each view when it is created. getConfig
 * writes each view's configuration back, taken from the live view where one exists.
 */
package no.dravivio.client.appl.objectviewer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

import no.dravivio.client.appl.objectviewer.cmd.OpenLinkAction;
import no.dravivio.client.appl.objectviewer.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.appl.objectviewer.views.ChildrenView;
import no.dravivio.client.appl.objectviewer.views.IconView;
import no.dravivio.client.appl.objectviewer.views.ListView;
import no.dravivio.client.appl.objectviewer.views.SelectedView;
import no.dravivio.client.appl.objectviewer.views.TableView;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.gui.template.CommonWindow;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.cmd.AddAction;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;

/**
 * This class wraps a View within a window
 */
public class ObjectViewer extends CommonWindow implements IFileOperations,
    IRefreshOperations
{
    /**
     * Address parameter naming the table provider, with "MANAGER" used when it is absent.
     */
    public static final String PROVIDER = "provider";
    public static final String GROUPBY = "groupBy";
    private static final String VIEW = "view";
    private CardLayout cardLayout;
    private JPanel panel;
    /**
     * Views created so far, keyed by the same id under which their component is added to the card
     * panel.
     */
    private HashMap views;
    /**
     * Per-view configurations filled by setConfig and given to each view by addView.
     */
    private HashMap config;
    private IObjectView current;

    public void initUI()
    {
        initUI(ObjectViewerApplicationContext.ACTIONS);
        cardLayout = new CardLayout();
        panel = new JPanel(cardLayout);
        views = new HashMap();
        config = new HashMap();
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        appContext.add("ObjectBrowser", this);
        appContext.add("filename", "nofile");
    }

    private void addView(IObjectView view)
    {
        String id = view.getId();
        views.put(id, view);
        panel.add(view.getComponent(), id);
        // If setConfig has not stored an entry for this id, the view receives null.
        view.setConfig((Env)config.get(id));
    }

    public Address handleAddress(final Address address)
    {
        super.handleAddress(address);
        String id = null;
        try
        {
            Map map = address.getParameters();
            id = (String)map.get(VIEW);
            final IObjectView view = showView(id);
            // The view processes the address in a queued operation rather than here, after
            // showView has already switched the card.
            appContext.addOp(new AppOperation()
            {
                public Object execute()
                {
                    view.handleAddress(address);
                    return null;
                }
            });
        }
        catch (Throwable t)
        {
            // Any failure while choosing or creating the view ends up here, including an id that
            // matches no known view.
            Logger.getLogger().error("Unable to open registered view " + id
              + " for address " + address, t);
        }
        return address;
    }

    private IObjectView showView(String id)
    {
        AppThread thread = appContext.getAppThread();
        // The operation in progress is cancelled before the view changes, so it does not keep
        // working for the view being hidden.
        if (thread != null)
            thread.cancelCurrent(false);
        if (current != null)
            current.viewWillBecomeInvisible();

        if (id == null)
            id = "selected";
        IObjectView view = (IObjectView)views.get(id);
        // Views are created once and reused. An id other than the five known names leaves view
        // null, so the call below throws and handleAddress logs it.
        if (view == null)
        {
            if (id == null || id.equals("selected"))
            {
                addView(view = new SelectedView(appContext));
                id = "selected";
            }
            else if (id.equals("table"))
                addView(view = new TableView(appContext));
            else if (id.equals("children"))
                addView(view = new ChildrenView(appContext));
            else if (id.equals("list"))
                addView(view = new ListView(appContext));
            else if (id.equals("icons"))
                addView(view = new IconView(appContext));

            addAppFocus(view.getComponent(), true);
        }
        current = view;
        view.viewWillBecomeVisible();
        cardLayout.show(panel, id);
        // All these actions are disabled each time a view is shown, whichever view it is.
        appContext.setActionEnabled(new Class[]{SaveAction.class,
                                                StopAction.class,
                                                AddAction.class,
                                                DeleteAction.class,
                                                CopyAction.class,
                                                PasteAction.class,
                                                SelectAllAction.class,
                                                InvertSelectionAction.class,
                                                ClearSelectionAction.class,
                                                RefreshAction.class,
                                                OpenLinkAction.class,
                                                OpenLinkInNewWindowAction.class},
                                    false);
        return view;
    }

    public static ITableProvider getProvider(Address address)
    {
        // The provider is looked up in the Env under "TABLE.PROVIDER." plus the id, for example
        // "TABLE.PROVIDER.MANAGER" by default.
        String id = (String)address.getParameters().get(PROVIDER);
        if (id == null)
            id = "MANAGER";
        return (ITableProvider)Env.getInstance().
          getObject("TABLE.PROVIDER." + id);
    }

    public static String getGroupBy(Address address)
    {
        String id = (String)address.getParameters().get(GROUPBY);
        // Grouping defaults to "MOC" when the address has no groupBy parameter.
        return (id != null) ? id : "MOC";
    }

    public Env getConfig()
    {
        Env env = super.getConfig();
        // Only ids that setConfig stored are written, so with no prior setConfig no view
        // configuration is saved.
        Iterator iter = config.keySet().iterator();
        while (iter.hasNext())
        {
            String id = (String)iter.next();
            IObjectView view = (IObjectView)views.get(id);
            Env viewConfig = null;
            if (view != null)
                viewConfig = view.getConfig();
            else
            {
                // A view never opened keeps the configuration it was given, so its settings
                // survive a save unchanged.
                viewConfig = (Env)config.get(id);
            }
            env.set(id, viewConfig);
        }
        return env;
    }

    public void setConfig(Env env)
    {
        super.setConfig(env);
        // Each of the five view ids gets an Env, and an empty one is used when the given
        // configuration lacks that id.
        config.put("selected", env.getEnv("selected", new Env()));
        config.put("table", env.getEnv("table", new Env()));
        config.put("children", env.getEnv("children", new Env()));
        config.put("list", env.getEnv("list", new Env()));
        config.put("icons", env.getEnv("icons", new Env()));
    }

    public void stop()
    {
        AppThread thread = appContext.getAppThread();
        if (thread != null)
            thread.cancelCurrent(false);
    }

    public void refresh()
    {
        // Refresh reprocesses the window's current address, which reshows the view and queues its
        // address handling again.
        handleAddress(address);
    }

    public void open(String location) throws IOException
    {
        // Opening is not supported
    }

    public void save(String location) throws IOException
    {
        // The current view is set only by showView, so saving relies on a view having been shown
        // first.
        current.save();
    }
}
