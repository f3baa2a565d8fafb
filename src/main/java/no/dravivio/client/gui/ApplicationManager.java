package no.dravivio.client.gui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.Run;
import no.dravivio.client.gui.action.Run.RunParam;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.build.Release;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;

/**
 * Runs the applications of the client and keeps their contexts and windows.
 * <p>
 * The applications are listed in <code>Applications.properties</code> of the configuration
 * folder (application id = class of its context); each context is created once, initialized and
 * named by its application id (the base context). Every window run gets a context of its own, of the
 * same class and named by the window id, which the commands addressed to the window id reach.
 * The manager is also the root of the context store used to resolve <code>%id%</code> values.
 */
public class ApplicationManager implements IContextProvider {

    private static Logger log = Logger.getLogger("client.gui.ApplicationManager");
    private static ApplicationManager instance;
    private static final String APPLICATIONS = "Applications.properties";

    private ContextStore context = new ContextStore();
    private Map<String, ApplicationContext> baseContexts = new LinkedHashMap<String, ApplicationContext>();
    private Map<String, ApplicationContext> windowContexts = new HashMap<String, ApplicationContext>();
    private Map<String, DesktopWindow> applications = new LinkedHashMap<String, DesktopWindow>();

    public static synchronized ApplicationManager getInstance() {
        if (instance == null)
            instance = new ApplicationManager();
        return instance;
    }

    private ApplicationManager() {
        // The instance is set before anything else in the constructor. Code reached from here,
        // such as an application context's initialize, that calls getInstance on this thread then
        // gets this manager instead of building a second one.
        instance = this;
        // The command manager must exist before the contexts are added to it below.
        if (CommandManager.getInstance() == null)
            CommandManager.create();

        // docked and dialog windows need their own wrappers unless the environment names others
        Env env = Env.getInstance();
        // Set only when the environment names no wrapper, so a configured wrapper class always
        // wins.
        if (env.getString("gui.wrapper." + DesktopWindow.DOCKED) == null)
            env.set("gui.wrapper." + DesktopWindow.DOCKED, DockedWrapper.class.getName());
        if (env.getString("gui.wrapper." + DesktopWindow.DIALOG) == null)
            env.set("gui.wrapper." + DesktopWindow.DIALOG, JDialogWrapper.class.getName());

        // values of the running client: %property.<name>%, %system.memorymb%, %release.release%
        context.addContext("property", new IContextProvider() {
            public String getContext(String id) {
                return System.getProperty(id);
            }
        });
        context.addContext("system", new IContextProvider() {
            public String getContext(String id) {
                Runtime rt = Runtime.getRuntime();
                // Integer division truncates; e.g. 268,435,456 bytes / 1,048,576 gives "256".
                long mb = 1024 * 1024;
                if ("memorymb".equals(id))
                    return String.valueOf(rt.totalMemory() / mb);
                if ("memusedmb".equals(id))
                    return String.valueOf((rt.totalMemory() - rt.freeMemory()) / mb);
                if ("maxmb".equals(id))
                    return String.valueOf(rt.maxMemory() / mb);
                return null;
            }
        });
        context.addContext("release", new IContextProvider() {
            public String getContext(String id) {
                if ("release".equals(id))
                    return Release.getRelease();
                if ("ics".equals(id))
                    return Release.getIcs();
                return null;
            }
        });

        // If the list cannot be read, it stays empty and the manager starts with no applications.
        Properties list = new Properties();
        File file = new File(Client.configRoot + APPLICATIONS);
        try {
            InputStream in = ResourceRepository.getInstance().getResourceInputStream(file);
            try {
                list.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            log.error("Unable to read the application list " + file, e);
        }
        // The ids are sorted, so contexts are created in id order. The linked map keeps that
        // order, and the searches in addApplication and getApplication follow it.
        Iterator i = new TreeSet(list.keySet()).iterator();
        while (i.hasNext()) {
            String id = (String) i.next();
            try {
                // The class needs a public no-argument constructor. A failing application is
                // logged and skipped; the others are still created.
                ApplicationContext ac = (ApplicationContext) Class.forName(list.getProperty(id).trim()).newInstance();
                ac.initialize();
                // Keyed by the context's own name, not by the property key.
                baseContexts.put(ac.getName(), ac);
                CommandManager.getInstance().add(ac);
            } catch (Exception e) {
                log.error("Unable to create application " + id, e);
            }
        }
        if (log.isDebugEnabled())
            log.debug("Applications: " + baseContexts.keySet());
    }

//---- contexts --------------------------------------------------------------

    public ContextStore getContext() {
        return context;
    }

    public String getContext(String id) {
        return context.getContext(id);
    }

    public void addContext(String id, IContextProvider provider) {
        context.addContext(id, provider);
    }

    /**
     * @param id a window id or an application id
     * @return the context of the window, or else the base context of the application
     */
    public ApplicationContext getApplicationContext(String id) {
        // Window contexts come first. The first window of an application gets the application id,
        // and its context then hides the base context until it is removed.
        ApplicationContext ac = windowContexts.get(id);
        if (ac == null)
            ac = baseContexts.get(id);
        return ac;
    }

    /**
     * Gives a window its own context, of the same class as the application's base context.
     */
    private ApplicationContext createContext(ApplicationContext base, DesktopWindow dw) {
        ApplicationContext ac;
        try {
            // On failure the window keeps no context and null is returned.
            ac = (ApplicationContext) base.getClass().newInstance();
        } catch (Exception e) {
            log.error("Unable to create context for " + dw.getId(), e);
            return null;
        }
        // The context is named before initialize, so it initializes under the window id. It is
        // registered with the command manager only after it is tied to the window.
        ac.setName(dw.getId());
        ac.initialize();
        ac.setDesktopWindow(dw);
        dw.setApplicationContext(ac);
        windowContexts.put(dw.getId(), ac);
        CommandManager.getInstance().add(ac);
        return ac;
    }

//---- windows ---------------------------------------------------------------

    public Map getApplications() {
        return applications;
    }

    /**
     * @param id a window id, or an application id for the first window of the application
     */
    public DesktopWindow getApplication(String id) {
        if (id == null)
            return null;
        // An exact window id comes first; otherwise the first registered window whose base
        // application id matches.
        DesktopWindow dw = applications.get(id);
        if (dw == null) {
            Iterator<DesktopWindow> i = applications.values().iterator();
            while (i.hasNext() && dw == null) {
                DesktopWindow w = i.next();
                if (id.equals(w.getBaseAppId()))
                    dw = w;
            }
        }
        return dw;
    }

    public DesktopWindow getApplication(Class windowClass) {
        Iterator<DesktopWindow> i = applications.values().iterator();
        while (i.hasNext()) {
            DesktopWindow dw = i.next();
            // isInstance, so a window of a subclass also matches.
            if (windowClass.isInstance(dw))
                return dw;
        }
        return null;
    }

    /**
     * @return the base id if no window has it, otherwise the base id with the first free number
     */
    public String getFirstAvailableUniqueId(String base) {
        if (base == null)
            base = "Window";
        String id = base;
        // Both maps are checked, so an id still held by a window context is never reused. E.g.
        // with "Editor" and "Editor1" taken, base "Editor" gives "Editor2".
        for (int n = 1; applications.containsKey(id) || windowContexts.containsKey(id); n++)
            id = base + n;
        return id;
    }

    /**
     * Registers a window that is run; a window run outside the manager gets an id of its own and,
     * if its class is the window class of an application, a context.
     */
    public void addApplication(DesktopWindow dw) {
        // Adding the same window again keeps its id; a different window with a taken id is
        // renamed.
        DesktopWindow other = applications.get(dw.getId());
        if (other != null && other != dw)
            dw.setId(getFirstAvailableUniqueId(dw.getId()));
        applications.put(dw.getId(), dw);

        if (dw.getApplicationContext() == null) {
            Iterator<ApplicationContext> i = baseContexts.values().iterator();
            while (i.hasNext()) {
                ApplicationContext base = i.next();
                // Only an exact class match counts; the first base context in list order wins.
                if (base.getApplicationClass() == dw.getClass()) {
                    if (dw.getBaseAppId() == null)
                        dw.setBaseAppId(base.getName());
                    createContext(base, dw);
                    break;
                }
            }
        }
    }

    public void removeApplication(DesktopWindow dw) {
        String id = dw.getId();
        // The entry is removed only if it is this window, so a window that was renamed or replaced
        // does not remove another.
        if (applications.get(id) == dw)
            applications.remove(id);
        ApplicationContext ac = windowContexts.get(id);
        // Only the window's own context is dropped, never one another window registered under the
        // same id.
        if (ac != null && ac == dw.getApplicationContext()) {
            windowContexts.remove(id);
            CommandManager.getInstance().remove(ac);
            // commands to the application id reach the base context again
            ApplicationContext base = baseContexts.get(id);
            if (base != null)
                CommandManager.getInstance().add(base);
        }
    }

    /**
     * Tells every window that the desktop is closing.
     */
    public void windowClosingOnAll() {
        // A copy, so windows leaving the map during the loop do not break the iteration.
        Iterator<DesktopWindow> i = new ArrayList<DesktopWindow>(applications.values()).iterator();
        while (i.hasNext()) {
            DesktopWindow dw = i.next();
            // Windows already told are skipped, so none is told twice.
            if (!dw.windowClosingCalled)
                dw.windowClosing();
        }
    }

    /**
     * Disposes every window but the desktop.
     */
    public void disposeAll() {
        Iterator<DesktopWindow> i = new ArrayList<DesktopWindow>(applications.values()).iterator();
        while (i.hasNext()) {
            DesktopWindow dw = i.next();
            if (!(dw instanceof Desktop) && !dw.isDisposed()) {
                try {
                    dw.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
                    dw.dispose();
                } catch (Exception e) {
                    log.error("Failed disposing " + dw.getId(), e);
                }
            }
        }
    }

//---- running ---------------------------------------------------------------

    /**
     * Runs an application in a window (the <code>Run</code> command of each context).
     * @param appId the application id (or the id of one of its windows)
     * @param name the window id wanted, null for the application id
     * @param param how the window is run, null for a frame
     * @return the window, or null if the application has no window or failed
     */
    public DesktopWindow runApplication(String appId, String name, RunParam param) {
        String mode = DesktopWindow.FRAME;
        DesktopWindow parent = null;
        if (param != null) {
            // An absent value reads as -1 and so falls through to a frame.
            int m = num(param.mode.value());
            mode = m == Run.DOCKED ? DesktopWindow.DOCKED : m == Run.DIALOG ? DesktopWindow.DIALOG : DesktopWindow.FRAME;
            if (param.parent.value() != null)
                parent = getApplication(param.parent.value());
        }
        return run(parent, appId, name, mode, param != null && num(param.titled.value()) == Run.TRUE, param, false);
    }

    /**
     * Runs an application of the desktop; the attributes say how (window: docked, frame or
     * dialog, docked if not given; titled: true or false).
     * @param parent the window it is docked in, null for the desktop: a window docked in the desktop
     *        while it is built is configured by Desktop.setConfig, with all the desktop holds
     */
    public DesktopWindow runDesktopApplication(DesktopWindow parent, String appId, String name, RunParam param, Env atts) {
        String mode = atts.getString("window", DesktopWindow.DOCKED);
        // Only docked windows with no parent given are configured by the desktop.
        boolean configuredByDesktop = parent == null && DesktopWindow.DOCKED.equals(mode);
        // Frames keep a null parent; docked windows and dialogs go into the desktop.
        if (parent == null && !DesktopWindow.FRAME.equals(mode))
            parent = Desktop.getInstance();
        return run(parent, appId, name, mode, "true".equals(atts.getString("titled")), param, configuredByDesktop);
    }

    private DesktopWindow run(DesktopWindow parent, String appId, String name, String mode, boolean titled,
                              RunParam param, boolean configuredByDesktop) {
        ApplicationContext base = getApplicationContext(appId);
        if (base == null) {
            log.error("Unknown application: " + appId);
            return null;
        }
        // appId may be a window id. It is resolved to the base context, which alone supplies the
        // window class.
        appId = base.getBaseContextId();
        base = baseContexts.get(appId);
        Class windowClass = base.getApplicationClass();
        if (windowClass == null) {
            log.warn("Application " + appId + " has no window");
            return null;
        }

        // a single view application reuses its window
        if (param != null && num(param.views.value()) == Run.SINGLE) {
            // The single id is the one given, else the window name, else the application id.
            String singleId = param.singleId.value() != null ? param.singleId.value() : (name != null ? name : appId);
            DesktopWindow dw = findSingle(appId, singleId);
            // A reused window only takes the new address; title, size and the other parameters are
            // not applied again.
            if (dw != null) {
                if (param.address.value() != null)
                    dw.setAddress(new Address(param.address.value()));
                dw.setVisible(true);
                dw.toFront();
                return dw;
            }
        }

        DesktopWindow dw;
        try {
            dw = (DesktopWindow) windowClass.newInstance();
        } catch (Exception e) {
            log.error("Unable to create window of " + appId, e);
            return null;
        }
        dw.setBaseAppId(appId);
        // A second run of an application gets a numbered id, e.g. "App1".
        dw.setId(getFirstAvailableUniqueId(name != null ? name : appId));
        if (param != null && num(param.views.value()) == Run.SINGLE)
            dw.setSingleId(param.singleId.value() != null ? param.singleId.value() : dw.getId());
        dw.setTitled(titled);
        // The context is set before the window runs. addApplication then sees it and creates no
        // second context.
        createContext(base, dw);

        if (DesktopWindow.DIALOG.equals(mode)) {
            // A dialog with no parent is owned by the desktop.
            dw.run(parent != null ? parent : Desktop.getInstance());
        } else {
            if (DesktopWindow.DOCKED.equals(mode) && parent != null)
                dw.setDesktopParent(parent);
            if (configuredByDesktop) {
                // DesktopWindow.run without its initConfig; the desktop's initConfig places the
                // toolbars it holds, this window's among them
                dw.setFrameType(mode);
                dw.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
                // Registered here because dw.run is not called on this path.
                addApplication(dw);
                dw.initUI();
                dw.setVisible(true);
            } else
                dw.run(mode);
        }

        // Applied after the window runs, so these values override the ones it set while built.
        if (param != null) {
            if (param.title.value() != null)
                dw.setTitle(param.title.value());
            if (num(param.onClose.value()) == Run.HIDE)
                dw.setDefaultCloseOperation(DesktopWindow.HIDE_ON_CLOSE);
            // Absent values read as -1, so the size needs both above 0. The location accepts 0,0.
            if (num(param.width.value()) > 0 && num(param.height.value()) > 0)
                dw.setSize(num(param.width.value()), num(param.height.value()));
            if (num(param.x.value()) >= 0 && num(param.y.value()) >= 0)
                dw.setLocation(num(param.x.value()), num(param.y.value()));
            // a window taking parameters reads all of the command's, the address among them
            if (dw instanceof IEnvParam)
                ((IEnvParam) dw).setParams(param.getEnv());
            else if (param.address.value() != null)
                dw.setAddress(new Address(param.address.value()));
        }
        return dw;
    }

    private static int num(Object value) {
        // Values must be Numbers or null; null reads as -1.
        return value != null ? ((Number) value).intValue() : -1;
    }

    private DesktopWindow findSingle(String appId, String singleId) {
        Iterator<DesktopWindow> i = applications.values().iterator();
        while (i.hasNext()) {
            DesktopWindow dw = i.next();
            // Disposed windows are never reused. A window matches by its single id or by its
            // window id.
            if (appId.equals(dw.getBaseAppId()) && !dw.isDisposed()
                    && (singleId.equals(dw.getSingleId()) || singleId.equals(dw.getId())))
                return dw;
        }
        return null;
    }
}
