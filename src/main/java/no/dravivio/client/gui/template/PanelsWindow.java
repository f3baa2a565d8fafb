package no.dravivio.client.gui.template;

import java.awt.CardLayout;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JPanel;

import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.template.panels.EmptyPanel;
import no.dravivio.client.lang.CommonConstants;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;

/**
 * Hosts several panels in one card layout, one shown at a time. Each panel is keyed in the layout
 * by its toString(), so two panels with the same toString() replace each other's card.
 */
public class PanelsWindow extends CommonWindow implements IDbOperations, CommonConstants
{
    private final static String TOOLBARS = "PanelsWindow.Toolbars.";
    private final static String DONE = "$READY";
    private ArrayList panels = new ArrayList();
    private CardLayout cardLayout;
    private JPanel center;
    private IPanel defPanel;
    private IPanel current;
    private Object source;

    /**
     * Replaced in initUI with a started thread. Operations queued before initUI go to this
     * unstarted instance.
     */
    protected OpThread opThread = new OpThread(this.getClass().getName(), 1);

    /**
     * Loads the current panel from the current source off the event thread. Any failure is logged
     * and shown in a dialog instead of being thrown, and the cursor is reset either way.
     */
    private Operation queryOp = new Operation()
    {
        public Object execute()
        {
            setCursor(3);
            try
            {
                current.load(source);
            }
            catch (Throwable t)
            {
                Logger.getLogger().error("$UNABLE_TO_LOAD_ITEMS", t);
                appContext.showExceptionDialog("$UNABLE_TO_LOAD_ITEMS", t);
            }
            setCursor(null);
            return null;
        }
    };

    public PanelsWindow()
    {
        super();
        setTitle("$PANELS_WINDOW_TEMPLATE");
        setLocation(100, 100);
        setSize(600, 400);
    }

    public void initUI(String[] switches)
    {
        super.initUI(switches);
        // The thread runs one operation at a time, so queued loads and saves never overlap.
        opThread = new OpThread(this.getClass().getName() + ".Query", 1);
        opThread.start();
        cardLayout = new CardLayout();
        center = new JPanel(cardLayout);        

        add(center, "Center");
        // setDefaultPanel also shows the panel, because current is still null here.
        setDefaultPanel(new EmptyPanel());
        showPanel(defPanel);                
    }

    public void initUI()
    {

    }

    /**
     * Only panels implementing IDbOperations are counted. With no edited panel, no dialog is shown
     * and true is returned.
     */
    public boolean askSaveChangesAll()
    {
        boolean saveChanges = false;
        IPanel[] array = getPanels();
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] instanceof IDbOperations)
            {
                saveChanges |= ((IDbOperations) array[i]).isEdited();
            }
        }
        return askSaveChanges(saveChanges);
    }

    protected boolean askSaveChanges()
    {
        return askSaveChanges(true);
    }

    /**
     * Returns true when the caller may go on and discard changes. Result 0 saves on the calling
     * thread and returns false, result 2 returns false, and any other result returns true. With
     * saveChanges false it always returns true.
     */
    protected boolean askSaveChanges(boolean saveChanges)
    {
        if (saveChanges)
        {
            int result = appContext.showWarningDialog("$DO_YOU_WANT_TO_SAVE_CHANGES", 0);
            if (result == 0)
            {
                saveInCurrentThread();
                return false;
            }
            else if (result == 2)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the source across clear(), which nulls it, so the current panel is loaded again from
     * the same source.
     */
    public void refresh()
    {
        if (askSaveChangesAll())
        {
            Object oldSource = source;
            clear();
            setSource(oldSource);
            showPanel(current);
        }
    }

    protected void addPanel(IPanel panel)
    {
        panels.add(panel);
        center.add(panel.getComponent(), panel.toString());
    }

    protected void removePanel(IPanel panel)
    {
        panels.remove(panel);
        center.remove(panel.getComponent());
    }

    public IPanel getPanel()
    {
        return current;
    }

    /**
     * If the old default was showing, or nothing was showing, the new default is shown at once.
     * The old default panel stays added to the layout and the panel list.
     */
    public void setDefaultPanel(IPanel panel)
    {
        boolean refresh = false;
        if (current == defPanel) {
            refresh = true;
        }
        defPanel = panel;
        addPanel(defPanel);
        if (current == null || refresh) {
            showPanel(defPanel);
        }
    }

    public IPanel getDefaultPanel()
    {
        return defPanel;
    }

    /**
     * The outgoing panel is told before the switch, and the incoming one gets the source before
     * the load is queued. The panel must already have been added with addPanel, or the card lookup
     * finds nothing to show.
     */
    protected void showPanel(IPanel panel)
    {
        if (current != null)
            current.pageWillBecomeInvisible();
        current = panel;
        cardLayout.show(center, panel.toString());
        appContext.setActionsEnabled(new Class[] {ISelectOperations.class, IClipboardOperations.class}, panel);
        current.pageWillBecomeVisible(source);
        // The load runs after this call returns, on opThread, reading current and source at that
        // time.
        opThread.addOp(queryOp);
    }

    /**
     * Returns the container in use.
     *
     * @return the container that is used in the <code>PanelsWindow</code>.
     */
    protected Container getContainer()
    {
        return center;
    }

    /**
     * Clears all panels known to this window. The current source is also cleared.
     */
    public void clear()
    {
        source = null;
        int num = panels.size();
        for (int i = 0; i < num; i++)
        {
            IPanel panel = (IPanel) panels.get(i);
            if (panel instanceof IDbOperations)
                ((IDbOperations) panel).clear();
        }
    }

    /**
     * An instance of <code>PanelsWindow</code> does nothing in this method.
     * @param source a source that will be passed to any panel as data.
     */
    public void load(Object source)
    {

    }

    /**
     * Saves all panels that support database operations.
     * <p>The method creates a temporary <code>Operation</code> which makes the save
     * method run in the background.</p>
     */
    public void save()
    {
        // Create and add an operation to save
        opThread.addOp(new Operation()
        {
            public Object execute()
            {
                saveInCurrentThread();
                return SUCCESS;
            }
        }
        );
    }

    /**
     * Runs on the calling thread. Closing and the save prompt call this directly, so the save
     * finishes before they go on.
     */
    protected void saveInCurrentThread()
    {
        IPanel[] list = getPanels();
        setCursor(3);
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] instanceof IDbOperations)
            {
                ((IDbOperations) list[i]).save();
            }
        }
        // Status is set to done even if no panel implements IDbOperations.
        setStatusText(DONE);
        setStatusProgress(100);
        setCursor(null);
    }

    public void stop()
    {
        IPanel[] list = getPanels();
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] instanceof IDbOperations)
            {
                ((IDbOperations) list[i]).stop();
            }
        }
    }

    /**
     * Returns true if any of the panels are edited.
     *
     * @return if the panel is edited.
     */
    public boolean isEdited()
    {
        int num = panels.size();
        for (int i = 0; i < num; i++)
        {
            IPanel panel = (IPanel) panels.get(i);
            if (panel instanceof IDbOperations && ((IDbOperations) panel).isEdited())
                return true;
        }
        return false;
    }

    /**
     * Returns the panels in this frame.
     *
     * @return an array of panels.
     */
    protected IPanel[] getPanels()
    {
        IPanel[] array = new IPanel[panels.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = (IPanel) panels.get(i);
        return array;
    }

    public void windowClosing()
    {
        // Result 0 saves before closing, and result 2 keeps the window open.
        if (isEdited())
        {
            int result = appContext.showWarningDialog("$DO_YOU_WANT_TO_SAVE_CHANGES", 0);
            if (result == 0)
                saveInCurrentThread();
            else if (result == 2)
                return;
        }
        super.windowClosing();
    }

    /**
     * Sets the source for this window.
     *
     * @param source the new source.
     */
    protected void setSource(Object source)
    {
        this.source = source;
    }

    /**
     * Returns the configuration in the <code>PanelsWindow</code>, so
     * the user interface can be restored the next time the window is started.
     *
     * @return the configuration of the <code>PanelsWindow</code>.
     */
    public Env getConfig()
    {
        // Keys are panel class names, so two panels of the same class write to the same key, and
        // the last one wins.
        Env env = new Env();
        //Get all panels and for each panel get it's config.
        int num = panels.size();
        for (int i = 0; i < num; i++)
        {
            IPanel panel = (IPanel) panels.get(i);
            Toolbar toolbar = panel.getToolbar();
            // Name of class is used as ID
            String name = panel.getClass().getName();
            // Save constraints for toolbar, which makes it possible to move
            // some parts, or hide some parts, of a TablePanel.
            ToolbarConstraints c;
            if (toolbar != null && (c = toolbar.getConstraints()) != null)
                env.set(TOOLBARS + name, c.getEnv());
            Env panelConfig;
            // The configuration of a table is normally done in each table panel,
            // but for other panels the PanelsWindow may define configuration to such panels.
            if ((panelConfig = panel.getConfig()) != null)
                env.set(name, panelConfig);
        }
        return env;
    }

    /**
     * Configurates all the panels in the <code>PanelsWindow</code>
     *
     * @param env the environment to use for the configuration.
     */
    public void setConfig(Env env)
    {
        //Get all panels and for each panel configure them, based on the environment given.
        int num = panels.size();
        for (int i = 0; i < num; i++)
        {
            IPanel panel = (IPanel) panels.get(i);
            // Name of class is used as ID
            String name = panel.getClass().getName();
            Toolbar toolbar = panel.getToolbar();
            Env toolbarEnv;
            // There are no default configuration for toolbar constraints.
            // (Panels using PanelsWindow may define the toolbar constraints themselves.)
            if (toolbar != null && (toolbarEnv = env.getEnv(TOOLBARS + name)) != null)
                toolbar.setConstraints(new ToolbarConstraints(toolbarEnv));
            Env panelEnv;
            // A panel with no stored config is still given an empty Env, so every panel receives
            // setConfig.
            if ((panelEnv = env.getEnv(name)) != null)
                panel.setConfig(panelEnv);
            else
                panel.setConfig(new Env());
        }
    }

    /**
     * Returns the source for this <code>PanelsWindow</code>.
     *
     * @return the source for this <code>PanelsWindow</code>.
     */
    public Object getSource()
    {
        return source;
    }

    protected void setCurrent(IPanel panel)
    {
        this.current = panel;
    }
}
