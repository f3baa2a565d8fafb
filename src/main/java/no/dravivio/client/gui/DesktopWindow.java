/*
 * Provides an abstract base for client application windows. The Swing content lives in one
 * permanent main panel, and that panel is hosted in a pluggable IFrame wrapper chosen through Env,
 * so the same window can be docked, framed or shown as a dialog, and can be moved between these
 * kinds at runtime. Child windows attached with setDesktopParent pass their toolbars, status bar,
 * status text, title and focus requests up to the parent; a top-level window keeps them itself.
 * The lifecycle runs through run, which sets the frame type, registers the window, then calls
 * initUI, initConfig and setVisible. dispose later calls windowClosing and cleanUp, which stores
 * bounds, runs the registered clean-ups and queues a config save. Geometry, toolbar layout and
 * subclass state are persisted per window id through user management or local files, chosen by
 * bit-flag modes, and the dialog helpers post JOptionPane dialogs to the invoke-later processor,
 * making OpThread callers wait for them.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.FontUIResource;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

public abstract class DesktopWindow implements IStatus, IStatusFeedback, IContextProvider, ICleanUp, IAddressable {

    public final static String HELP = "Help";
    public static final String UNKNOWN_PROTOCOL = "Unknown protocol";

    /**
     * Frame-type keys passed to getWrapper, which looks up gui.wrapper.<key> in Env. The
     * constructor uses DOCKED and run(DesktopWindow) uses DIALOG.
     */
    public final static String DOCKED = "docked";
    public final static String FRAME = "frame";
    public final static String DIALOG = "dialog";
    /**
     * Name of the menu toolbar in a ToolbarContainer. cleanUp, getMenu and setMenu look it up and
     * cast the result to AxxMenuBar.
     */
    public final static String MENU = "Menu";

    /**
     * Bit flags for readConfigMode and writeConfigMode. They are combined with | and tested with
     * &, so a mode of 5 (LOCAL_CONFIG | USERMGT_CONFIG) uses both the user-management store and
     * local files. RES_CONFIG only matters when reading, where it takes the same local-or-default
     * path as LOCAL_CONFIG.
     */
    public final static int LOCAL_CONFIG = 1;
    public final static int RES_CONFIG = 2;
    public final static int USERMGT_CONFIG = 4;
    private int readConfigMode = USERMGT_CONFIG;
    private int writeConfigMode = USERMGT_CONFIG;

    /**
     * Cleared by the first constructor, so the UI default fonts are replaced only once per class
     * load, however many windows are created.
     */
    private static boolean first = true;

    static {

        // Builds the shared busy cursor once, with its hot spot at (5, 6). The declaration of
        // WORKING below has no initializer, so the value set here is kept. If the image is
        // missing, WORKING stays null and getWorkingCursor returns null.
        ImageIcon image = ResourceService.getInstance().getImage("cursors/Working.gif");
        if (image != null)
            WORKING = Toolkit.getDefaultToolkit().createCustomCursor(image.getImage(), new Point(5, 6), "workingCrsor");
        else
            System.err.println("Warning! Unable to create cursor! Image not found");
    }

    private static Cursor WORKING;

    /**
     * Copied from Client.configRoot when the window is constructed. initConfig uses this copy when
     * it looks up the defaults file.
     */
    private String configRoot = Client.configRoot;
    private ArrayList propListeners;

    public Logger log;

    /**
     * Static, so each constructor overwrites it. setCaptionIcon(null) therefore falls back to the
     * icon of the most recently constructed window, not necessarily this one's.
     */
    private static ImageIcon defaultCaptionIcon = null; // must be initialized in constructor    
    private static Font font;
    private static String APP_CONFIG_EXT = ".app.xml";
    private static String CONFIG_EXT = ".xml";

    /**
     * Session memory of normal bounds, keyed by window id and shared by every window. storeBounds
     * writes it during clean-up and recallBounds reads it when the window is shown, so a window
     * reopened under the same id reappears where the last one closed.
     */
    private static Hashtable sizePosMemory = new Hashtable();

    /**
     * Values held in closeOp and compared by dispose. These fields are static but not final, and
     * they are not ordered by their numbers.
     */
    public static int HIDE_ON_CLOSE = 1;
    public static int EXIT_ON_CLOSE = 3;
    public static int DISPOSE_ON_CLOSE = 2;

    /**
     * showStackTrace decides whether exception() also prints to stderr. hideLocationBar makes
     * addToolbar(Toolbar) drop every AxxLocationbar.
     */
    public static boolean showStackTrace = true;
    public static boolean hideLocationBar = true;

    /**
     * Becomes null once dispose has run with a close operation other than HIDE_ON_CLOSE.
     * isDisposed and isVisible test for this; most other accessors dereference it directly, so
     * they need a live wrapper.
     */
    private IFrame frameWrapper;
    private ToolbarContainer toolBarContainer;
    private Statusbar statusBar;

    /**
     * content is the user area in the centre of mainPanel. mainPanel is the permanent root,
     * holding the toolbar container in the north, content in the centre and the status bar in the
     * south, and it moves between wrappers. realContent is what the wrapper actually receives:
     * mainPanel itself, or a ClosePane around it.
     */
    protected JComponent content;
    protected JPanel mainPanel = new AntialiasingPanel();
    protected JComponent realContent;

    protected DesktopWindow parent;

    /**
     * Target of the IStatus calls. It becomes this window's own status bar after addStatusbar and
     * the parent after setDesktopParent. When it is null, the status calls do nothing.
     */
    private IStatus status;
    private String id;
    private boolean titled = false;
    private int closeOp = DISPOSE_ON_CLOSE;
    private boolean recallBounds = true;

    /**
     * Set to true only at the end of initConfig and reported by isWindowInitialized.
     */
    private boolean initDone = false;
    private JComponent mainFocus;
    private ArrayList cleanUps;

    private boolean ignoreSizeConfig = false;

    private AxxMenu toolbarMenu;

    /**
     * Optional delegate that receives addresses in setAddress instead of this window's own
     * handleAddress.
     */
    private IAddressable addressable;
    protected Address address = null;

    protected ApplicationContext appContext;
    private String baseAppId = null;
    private String singleId;

    /**
     * disposing blocks re-entrant dispose calls, for example from listeners that fire while the
     * frame closes. windowClosingCalled makes dispose call windowClosing at most once.
     */
    private boolean disposing = false;
    public boolean windowClosingCalled = false;

    private JMenu helpMenu;

    /**
     * Suffix appended to the frame title by setTitle, fetched from the equipment's NativeName
     * attribute; previousIP is compared against the resource id before that fetch.
     */
    private String NEName = "";
    private String previousIP = "";

    /**
     * Returns the wrapper class named by gui.wrapper.<type> in Env, or JFrameWrapper when the key
     * is absent. If the named class cannot be loaded, the stack trace is printed and JFrameWrapper
     * is returned, so the result is never null.
     */
    public static Class getWrapper(String type) {
        Class frame = JFrameWrapper.class;

        String fClass = Env.getInstance().getString("gui.wrapper." + type);

        if (fClass != null) {
            try {
                frame = Class.forName(fClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return frame;
    }

    /**
     * Root panel that can antialias shapes. The flag is read from gui.font.antialiasing, default
     * false, once for each panel when the panel is created.
     */
    private class AntialiasingPanel extends JPanel {

        private final boolean antialiasing = Env.getInstance().getBoolean("gui.font.antialiasing", false);

        public AntialiasingPanel() {
        }

        /**
         * The hint is set before super.paint, so the panel's children are painted with the same
         * Graphics and inherit it.
         */
        public void paint(Graphics g) {
            if (antialiasing) {
                ((Graphics2D) g).setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
            }
            super.paint(g);
        }
    }

    /**
     * Sets the given font for all font entries of the UI defaults.
     * @param ft Font that should be used.
     */
    public static void setDefaultFont(Font ft) {
        // Walks every key in the UI defaults table and replaces each font value with ft.
        UIDefaults uid = UIManager.getDefaults();
        FontUIResource fuir = new FontUIResource(ft);

        Enumeration e = uid.keys();
        while (e.hasMoreElements()) {
            String strKey = e.nextElement().toString();
            Object value = uid.get(strKey);

            // Values that were FontUIResource receive a FontUIResource again, so a later
            // look-and-feel install still treats them as defaults; values that were plain Font
            // receive ft as it is.
            if (value instanceof FontUIResource)
                uid.put(strKey, fuir);
            else if (value instanceof Font)
                uid.put(strKey, ft);
        }
    }

    /**
     * setRenderingHints replaces the whole hint set of g, so any hints already present, including
     * shape antialiasing, are dropped and only text antialiasing remains.
     */
    public static void setAliasing(Graphics g) {
        RenderingHints rh = new RenderingHints(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ((Graphics2D) g).setRenderingHints(rh);
    }

    /**
     * Lazily builds one shared font from gui.font.name and gui.font.size, which default to Arial
     * and 10, and caches it for the life of the class.
     */
    public static Font getFont() {
        Env env = Env.getInstance();

        if (font == null)
            font = new Font(env.getString("gui.font.name", "Arial"), Font.PLAIN, env.getInt("gui.font.size", 10));
        return font;
    }

    public DesktopWindow() {
        if (first) {
            first = false;
            setDefaultFont(getFont());
        }
        
        // The id, logger name and icon path are derived from the simple class name. For example,
        // a.b.TrendApp gives the id TrendApp, the logger client.appl.TrendApp and the icon
        // apps/TrendApp.gif.
        String base = getClass().getName();
        int idx = base.lastIndexOf('.');
        if (idx > -1)
            base = base.substring(idx+1);
        String appid = base;
        log = Logger.getLogger("client.appl." + appid);
        if (log.isDebugEnabled())
            log.debug("Creating application");

        mainPanel.setLayout(new BorderLayout());

        // Places an empty placeholder in the centre of mainPanel, so content is never null when
        // the add and setLayout delegates run before a subclass sets its own pane.
        setContentPane(new JPanel());

        // A wrapper must exist before setId, setCaptionIcon and setVisible below, because those
        // methods call frameWrapper directly.
        setFrameType(getWrapper(DOCKED));

        setId(appid);

        defaultCaptionIcon =
                ResourceService.getInstance().getImage("apps/" + base + ".gif");

        // When no icon named after the class exists, the icon named by gui.captionicon is used
        // instead, default apps/CaptionIcon.gif.
        if (defaultCaptionIcon == ImageResource.NONE) {
            String captionIcon = Env.getInstance().getString("gui.captionicon", "apps/CaptionIcon.gif");
            defaultCaptionIcon = ResourceService.getInstance().getImage(captionIcon);
        }

        setCaptionIcon(defaultCaptionIcon);

        // The window stays hidden until run or create shows it, after its UI and config are in
        // place.
        setVisible(false);

        // Sets a process-wide Swing flag from gui.lightweightMenus, default false, so heavyweight
        // popups are used unless that setting is true. The flag is set again on every
        // construction.
        JPopupMenu.setDefaultLightWeightPopupEnabled(Env.getInstance().getBoolean("gui.lightweightMenus", false));
    }

    public void setDefaultButton(JButton button) {
        frameWrapper.setDefaultButton(button);
    }

    public void setResizable(boolean resizable) {
        frameWrapper.setResizable(resizable);
    }

    public boolean isResizable() {
        return frameWrapper.isResizable();
    }

    public void setTitled(boolean isTitled) {
        titled = isTitled;
    }

    public boolean isTitled() {
        return titled;
    }

    /**
     * Instantiates the application through its no-argument constructor and configures it.
     * setTitled must run before setFrameType, because the titled flag is read when the new wrapper
     * is built. Unlike run, this method does not call initUI. If instantiation fails, null is
     * returned; if a later step throws, the window is returned as far as it got.
     */
    public static DesktopWindow create(String appid, Class application, Class frameType, boolean isTitled, boolean isExitOnClose) {
        DesktopWindow dw = null;
        try {
            dw = (DesktopWindow) application.newInstance();
            if (appid != null)
                dw.setId(appid);
            dw.setTitled(isTitled);
            dw.setExitOnClose(isExitOnClose);
            dw.setFrameType(frameType);

            dw.initConfig();
            dw.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dw;
    }

    /**
     * The first attach moves this window's UI into the parent. Attaching again, or detaching with
     * null, only replaces the reference.
     */
    public void setDesktopParent(DesktopWindow dwparent) {
        if (parent == null) {
            parent = dwparent;

            if (toolBarContainer != null) {
                Component[] tlist = toolBarContainer.getComponents();
                if (tlist != null)
                    for (int i = 0; i < tlist.length; i++) {
                        // parent is already set at this point, so addToolbar forwards each toolbar
                        // to the parent's container.
                        addToolbar((Toolbar) tlist[i]);
                    }
                mainPanel.remove(toolBarContainer);
                toolBarContainer = null;
            }

            if (statusBar != null) {
                mainPanel.remove(this.statusBar);
                // The statusBar field keeps its value, but getStatusbar now asks the parent.
                parent.addStatusbar(statusBar);
            }
        } else
            parent = dwparent;

        // From here on, status text, progress and status values go through the parent.
        status = parent;
    }

    public DesktopWindow getDesktopParent() {
        return parent;
    }


    /**
     * Walks up the ancestors until it reaches an IFrame and returns that frame's window. If, on
     * the way, it meets a ClosePane with an owner, it returns that owner. The immediate parent of
     * comp is only tested as an IFrame, not as a ClosePane.
     */
    public static DesktopWindow getDesktopWindow(Component comp) {
        //Returns null if component not present in any container
        if (comp != null) {
            Component p = comp.getParent();
            while (p != null && !(p instanceof IFrame)) {
                p = p.getParent();

                if (p instanceof ClosePane && ((ClosePane) p).getOwner() != null)
                    return ((ClosePane) p).getOwner();
            }

            if (p instanceof IFrame)
                return ((IFrame) p).getDesktopWindow();
        }
        return null;
    }

    /**
     * The search starts at comp's parent, so a Window passed in is not returned itself; the
     * nearest enclosing Window is returned.
     */
    public static Window getRootWindow(Component comp) {
        if (comp != null)
            for (Component p = comp.getParent(); p != null; p = p.getParent()) {
                if (p instanceof Window)
                    return (Window) p;
            }
        return null;
    }

    public void setFrameType(String frameType) {
        Class type = getWrapper(frameType);
        if (type != null)
            setFrameType(type);
        else
            log.error("Unknown frame type: " + frameType);
    }

    /**
     * Replaces the hosting wrapper. If a wrapper already exists, its title, size, location,
     * resizability, visibility, icon and default button are captured first and reapplied to the
     * new one.
     */
    public void setFrameType(Class frameType) {
        if (!IFrame.class.isAssignableFrom(frameType)) {
            System.out.println("Frame type does not implement IFrame!");
            return;
        }

        String title = null;
        Dimension size = null;
        Point location = null;
        boolean visible = false;
        boolean resizable = false;
        boolean transfer = false;
        ImageIcon icon = null;
        JButton defaultButton = null;

        if (frameWrapper != null) {
            title = frameWrapper.getTitle();
            size = frameWrapper.getSize();
            location = frameWrapper.getLocation();
            resizable = frameWrapper.isResizable();
            visible = frameWrapper.isVisible();
            icon = frameWrapper.getIcon();
            defaultButton = frameWrapper.getDefaultButton();
            // mainPanel is detached from the old wrapper because a Swing component can have only
            // one parent.
            if (mainPanel.getParent() != null)
                mainPanel.getParent().remove(mainPanel);
            frameWrapper.setContentPane(null);
            transfer = true;
        }

        try {
            frameWrapper = (IFrame) frameType.newInstance();
            mainPanel.setVisible(true);

            // The titled flag is read here, so a later setTitled has no effect until the next
            // setFrameType.
            if (titled)
                realContent = new ClosePane("Application", mainPanel, null, this);
            else
                realContent = mainPanel;

            frameWrapper.setContentPane(realContent);

            frameWrapper.setDesktopWindow(this);

            // The visibility of the old wrapper is restored before the icon and the default button
            // are set.
            if (transfer) {
                frameWrapper.setTitle(title);
                frameWrapper.setSize(size);
                frameWrapper.setLocation(location.x, location.y);
                frameWrapper.setResizable(resizable);
                frameWrapper.setVisible(visible);
                frameWrapper.setIcon(icon);
                frameWrapper.setDefaultButton(defaultButton);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * recallBounds resizes and moves the wrapper before it becomes visible, so the window appears
     * directly at its remembered bounds.
     */
    public void setVisible(boolean visible) {
        // reshowingForResize is set by setSize while it re-shows a resizable window; skipping recallBounds
        // then stops the stored bounds from overriding the size just set.
        if (visible && recallBounds && !reshowingForResize) {
            recallBounds();
        }

        frameWrapper.setVisible(visible);
    }

    /**
     * Deferred to the invoke-later processor, so it returns before the frame is actually raised.
     */
    public void toFront() {
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

            public void run() {
                frameWrapper.toFront();
            }
        });
    }

    /**
     * show and hide go straight to the wrapper and skip the recallBounds step of setVisible.
     */
    public void show() {
        frameWrapper.setVisible(true);
    }

    public void hide() {
        frameWrapper.setVisible(false);
    }

    /**
     * Returns the wrapper's pane, which is realContent. getContentPane below returns only the user
     * area.
     */
    public Container getUI() {
        return frameWrapper.getContentPane();
    }

    public Container getContentPane() {
        return content;
    }

    /**
     * Replaces the user area in the centre of mainPanel. The previous content is removed first, so
     * a window holds only one content component at a time.
     */
    public void setContentPane(JComponent c) {
        if (content != null)
            mainPanel.remove(content);
        content = c;

        mainPanel.add(content, BorderLayout.CENTER);
    }

    /**
     * Only a top-level window decorates its title with equipment details. If Env holds
     * EQUIPMENT.MOID with resource id R1, the title "Alarms" becomes the translated "Alarms"
     * followed by " - R1" and the cached NativeName suffix. If the title already contains R1, only
     * the name suffix is added; if the title is null, R1 itself becomes the title.
     */
    public void setTitle(String title) {
        String ip = "";
        if (Env.getInstance() != null && Env.getInstance().getObject("EQUIPMENT.MOID") != null && parent == null) {
            String rid = ((MOID) Env.getInstance().getObject("EQUIPMENT.MOID")).getResourceId().getId();

            if (rid != null) {
                ip = " - " + rid;
                if (!rid.equals(previousIP)) {
                    try {
                        // Errors while fetching the attribute are swallowed, and NEName keeps its
                        // earlier value. An empty attribute produces the bare " - ", which is
                        // reset to "" just below.
                        NEName = " - " + (String) MgtUtil.getInstance().getAttribute(((MOID) Env.getInstance().getObject("EQUIPMENT.MOID")), "NativeName");
                    } catch (Exception e) {
                    }
                    if (NEName.equals(" - "))
                        NEName = "";
                }
            } else
                ip = "";

            if (rid != null && title != null && title.indexOf(rid) >= 0)
                ip = "";
            else if (rid != null && title == null)
                title = rid;
        }

        if (frameWrapper != null)
            frameWrapper.setTitle(TranslationManager.getInstance().getString(title) + ip + NEName);
        // A child without a ClosePane caption shows its title through the parent, passing the
        // untranslated title so that the parent translates it.
        if (parent != null && !isTitled())
            parent.setTitle(title);
    }

    /**
     * Prefixes a file name when one is given. For example, ("Editor", "a.txt") becomes "a.txt -
     * Editor".
     */
    public void setTitle(String title, String filename) {
        if (filename != null)
            setTitle(filename + " - " + title);
        else
            setTitle(title);
    }

    public String getTitle() {
        if (frameWrapper != null)
            return frameWrapper.getTitle();
        else
            return "Untitled";
    }

    /**
     * Switches between exiting the whole client and disposing the window; HIDE_ON_CLOSE can only
     * be set through setDefaultCloseOperation.
     */
    public void setExitOnClose(boolean exit) {
        setDefaultCloseOperation(exit ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
    }

    public void setDefaultCloseOperation(int closeOp) {
        this.closeOp = closeOp;
    }

    /**
     * When hideLocationBar is true (the default), location bars are silently dropped.
     */
    public void addToolbar(Toolbar toolbar) {
        if ( !(toolbar instanceof AxxLocationbar) ||	! hideLocationBar)
            addToolbar(toolbar, -1);
    }

    public void addToolbar(Toolbar toolbar, int row) {
        addToolbar(toolbar, new ToolbarConstraints(-1, 0));
    }

    /**
     * The toolbar is always registered as a clean-up of this window, even when it is placed in the
     * parent, so closing this child still cleans up its toolbars. The toolbar container is created
     * on first use and added to the north of mainPanel.
     */
    public void addToolbar(Toolbar toolbar, ToolbarConstraints c) {
        addCleanUp(toolbar);

        if (parent == null) {
            if (toolBarContainer == null) {
                toolBarContainer = new ToolbarContainer();
                mainPanel.add(toolBarContainer, BorderLayout.NORTH);
            }
            toolBarContainer.add(toolbar, c);
        } else {
            // if parent != null add to parent instead
            if (toolbar instanceof AxxMenuBar)
                toolbar.setName(getId() + "." + toolbar.getName());
            parent.addToolbar(toolbar, c);
        }
    }

    public void removeToolbar(Toolbar toolbar) {
        if (parent == null) {
            toolBarContainer.remove(toolbar);
        } else {
            parent.removeToolbar(toolbar);
        }
    }

    /**
     * Always logs the message with the exception. The stack trace is also printed to stderr when
     * showStackTrace is set.
     */
    public void exception(String message, Exception ex) {
        log.error(message, ex);

        if (showStackTrace)
            ex.printStackTrace();
    }

    /**
     * The first status bar becomes this window's bar and status target. Later bars are merged into
     * it, and a child passes its bars on to the parent.
     */
    public void addStatusbar(Statusbar sb) {
        if (parent == null) {
            if (statusBar == null) {
                statusBar = sb;
                status = statusBar;
                mainPanel.add(sb, BorderLayout.SOUTH);
            } else
                statusBar.merge(sb);
        } else
            parent.addStatusbar(sb);
    }

    public Statusbar getStatusbar() {
        if (parent != null)
            return parent.getStatusbar();
        else
            return statusBar;
    }

    /**
     * When the wrapper still reports location (-1, -1), the window is centred on the screen. For
     * example, 800x600 on a 1920x1080 screen gives (560, 240).
     */
    public void setSize(int width, int height) {
        if (frameWrapper != null) {
            frameWrapper.setSize(width, height);

            Point l = frameWrapper.getLocation();
            if (l.x == -1 && l.y == -1) {
                Dimension prefSize = new Dimension(width, height);
                Dimension screenSize =
                        Toolkit.getDefaultToolkit().getScreenSize();

                frameWrapper.setLocation((screenSize.width - prefSize.width) / 2,
                        (screenSize.height - prefSize.height) / 2);
            }

            // A visible, resizable window is shown again so that the wrapper applies the new size.
            // The flag is set only around this call, so that show does not recall the stored
            // bounds.
            if(isVisible() && isResizable() ) {
                reshowingForResize = true;
                setVisible(true);
                reshowingForResize = false;
             }
        }

    }
    private boolean reshowingForResize = false;

    public void setSize(Dimension dim) {
        setSize(dim.width, dim.height);
    }

    public Dimension getSize() {
        return frameWrapper.getSize();
    }


    public Point getLocation() {
        return frameWrapper.getLocation();
    }

    public void setLocation(int x, int y) {
        frameWrapper.setLocation(x, y);
    }

    public void setLocation(Point p) {
        frameWrapper.setLocation(p.x, p.y);
    }

    public IStatus getStatus() {
        return status;
    }

    public void setStatus(IStatus status) {
        this.status = status;
    }

    /** IStatus implementation: **/
    public void setStatusText(String text) {
        // The text is translated before it is forwarded. With no status target, the call does
        // nothing.
        if (status != null)
            status.setStatusText(TranslationManager.getInstance().getString(text));
    }

    public void setStatusText(String text, int mode) {
        if (status != null)
            status.setStatusText(TranslationManager.getInstance().getString(text), mode);
    }

    public void setStatusProgress(int value) {
        if (status != null)
            status.setStatusProgress(value);
    }

    public void setStatus(Object id, Object value) {
        if (status != null)
            status.setStatus(id, value);
    }

    /**
     * Reports focus to the parent so that it can track the active child. For a top-level window
     * this does nothing.
     */
    public void postAppFocus(Component gotFocus) {
        if (parent != null)
            parent.setAppFocus(this, gotFocus);
    }

    public void postAppFocus() {
        postAppFocus(null);
    }

    public void setId(String newid) {
        id = newid;
    }

    /**
     * An id is only generated from baseAppId when the id is null and no application context is
     * set. The constructor normally sets the id first.
     */
    public String getId() {
        if (this.appContext == null && id == null) {
            setId(ApplicationManager.getInstance().getFirstAvailableUniqueId(baseAppId));
        }

        return id;
    }

    public IFrame getFrame() {
        return frameWrapper;
    }

    /**
     * HIDE_ON_CLOSE only hides the window, so it can be shown again. Every other close operation
     * tears the window down, and EXIT_ON_CLOSE then exits the client.
     */
    public void dispose() {
        if (!disposing) {
            disposing = true;

            if (closeOp == HIDE_ON_CLOSE) {
                frameWrapper.setVisible(false);
            } else {
                if (!windowClosingCalled) {
                    windowClosingCalled = true;
                    windowClosing();
                }
                frameWrapper.dispose();
                cleanUp();
                if (closeOp == EXIT_ON_CLOSE) {
                    ClientUtil.exit();
                }
                // Cleared last, so that cleanUp can still read the bounds and capture the frame
                // for the deferred save. After this, isDisposed returns true.
                frameWrapper = null;
            }
            disposing = false;
        }
    }

    public void cleanUp() {
        if (recallBounds)
            storeBounds();

        // Runs the registered clean-ups, including every toolbar added through this window, before
        // any deregistration.
        runCleanups();

        if (parent == null) {//topmost window

            // Config is saved later on the invoke-later processor, after this clean-up has
            // finished; dispose has cleared frameWrapper by then, so the frame is passed on, and the
            // windows the desktop's config is gathered from are gone, so it is gathered now.
            final IFrame frame = frameWrapper;
            final Env config = getConfig();
            ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

                public void run() {
                    saveConfig(frame, config);
                }
            });

            if (Desktop.getInstance() != null)
                ApplicationManager.getInstance().removeApplication(this);

        } else {
            if (Desktop.getInstance() != null)
                ApplicationManager.getInstance().removeApplication(this); //removes from ApplicationManager

            // With a parent set, setDesktopParent(null) takes its plain branch, so parent and
            // status become null, while toolbars that were handed to the parent stay there.
            setDesktopParent(null);
            status = null;
        }


        // Unregister the actions of the menu items
        ToolbarContainer tc = getToolbarContainer();
        Component bar = (tc != null) ? tc.getToolbar(MENU) : null;
        if (bar != null) {

            final JMenuBar menuBar = ((AxxMenuBar) bar).getMenuBar();
            // Only the direct items of each top-level menu are visited; the items of nested
            // submenus keep their actions.
            final int num = menuBar.getComponentCount();

            for (int m = 0; m < num; m++) {
                JMenu menu = (JMenu) menuBar.getComponent(m);

                final int cnt = menu.getItemCount();

                for (int i = 0; i < cnt; i++) {
                    final JMenuItem item = menu.getItem(i);

                    if (item != null)
                        item.setAction(null);
                }
            }
        }
    }

    /**
     * Resolves to the topmost window's container, so children share one toolbar area.
     */
    public ToolbarContainer getToolbarContainer() {
        if (parent != null)
            return parent.getToolbarContainer();
        else
            return toolBarContainer;
    }

    /**
     * The ids "id" and "title" are answered by this window, in any case. Every other id, including
     * null, is passed to the ApplicationManager.
     */
    public String getContext(String cID) {
        if (cID != null)
            cID = cID.toLowerCase();

        if ("id".equals(cID))
            return this.getId();
        else if ("title".equals(cID))
            return getTitle();

        return ApplicationManager.getInstance().getContext(cID);
    }


    public AxxMenu getViewMenu() {
        return getViewMenu(null);
    }


    /**
     * Adds a Toolbars submenu and a Status bar toggle to the top of the given or a new View menu,
     * but only for the parts this window owns itself.
     */
    public AxxMenu getViewMenu(AxxMenu viewMenu) {

        if (viewMenu == null) {
            viewMenu = new AxxMenu("$VIEW");
            viewMenu.setMnemonic(AxxAction.getMnemonic("$VIEW_MNEMONIC"));
            viewMenu.setName("VIEW");
        }


        boolean needSeparator = viewMenu.getMenuComponentCount() > 0;
        int pos = 0;

        if (toolBarContainer != null) {
            toolbarMenu = new AxxMenu("$TOOLBARS");
            viewMenu.add(toolbarMenu, pos++);

            // to obtain lazy evaluation of toolbars!
            toolbarMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {

                // Fills the submenu lazily each time it opens, by moving the items out of the
                // container's toolbar popup. Index 0 is taken each time because every removal
                // shifts the rest down; comps.length fixes the count, so three items means three
                // moves.
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    JPopupMenu popup = toolBarContainer.getToolbarMenu().getPopupMenu();
                    Component[] comps = popup.getComponents();
                    for (int i = 0; i < comps.length; i++) {
                        Component comp = popup.getComponent(0);
                        popup.remove(comp);
                        toolbarMenu.add(comp);
                    }
                }

                // Empties the submenu when it closes or is cancelled, so the next opening fills it
                // again from getToolbarMenu().
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    toolbarMenu.removeAll();
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                    toolbarMenu.removeAll();
                }
            });
        }

        if (statusBar != null) {
            JCheckBoxMenuItem statusBarItem = new AxxCheckBoxMenuItem("$STATUS_BAR", true);
            statusBarItem.setName("STATUSBAR");
            // The item's model is tied to the visibility of the status bar, so the check mark
            // follows the bar.
            statusBarItem.setModel(new VisibilityButtonModel(statusBar));
            viewMenu.add(statusBarItem, pos++);
        }

        // A separator is inserted only when items were added and the menu already had entries. For
        // example, with pos at 2, it goes between the new items and the old ones.
        if(pos > 0 && needSeparator) {
            viewMenu.insertSeparator(pos);
        }

        return viewMenu;

    }


    public Cursor getWorkingCursor() {
        return WORKING;
    }

    /**
     * The add, remove, layout, border and repaint calls act on the user content only, never on
     * mainPanel, the toolbars or the status bar.
     */
    public Component add(Component c, int index) {
        return content.add(c, index);
    }

    public void add(Component c, Object constraints) {
        content.add(c, constraints);
    }

    public void add(Component c, Object constraints, int index) {
        content.add(c, constraints, index);
    }

    public Component add(Component c) {
        return content.add(c);
    }

    public void remove(Component c) {
        content.remove(c);
    }

    public void setLayout(LayoutManager lm) {
        content.setLayout(lm);
    }

    public void setBorder(Border border) {
        content.setBorder(border);
    }

    public void repaint() {
        content.repaint();
    }

    /**
     * Subclass hook; the base version only records that it ran, so dispose does not call it again.
     */
    public void windowClosing() {
        windowClosingCalled = true;
    }

    protected void saveConfig() {
        saveConfig(frameWrapper, getConfig());
    }

    /**
     * Writes one tree under the window id: toolbars holds labels (0 or 1) and one constraints
     * subtree per toolbar, window holds x, y, width, height and the extended state, and app holds
     * the subclass state. The tree is saved as <id>.app.xml to each store enabled in
     * writeConfigMode.
     */
    private void saveConfig(IFrame frame, Env subConfig) {
        ToolbarContainer tc = getToolbarContainer();
        Env rootConfig = new Env();
        Env appConfig = new Env();

        rootConfig.set(getId(), appConfig);

        // save toolbars
        if (tc != null) {
            Env toolConfig = new Env();
            appConfig.set("toolbars", toolConfig);

            toolConfig.set("labels", new Integer(tc.isShowLabels() ? 1 : 0));

            Component[] toolbars = tc.getComponents();
            if (toolbars != null)
                for (int i = 0; i < toolbars.length; i++) {
                    if (toolbars[i] instanceof Toolbar) {
                        Toolbar toolbar = (Toolbar) toolbars[i];
                        ToolbarConstraints constraints = toolbar.getConstraints();
                        String toolBarID = toolbar.getID();

                        // Spaces become underscores for the key, for example "Main Tools" becomes
                        // Main_Tools; initConfig reverses this.
                        toolBarID = toolBarID.replace(' ', '_');

                        toolConfig.set(toolBarID, constraints.getEnv());
                    }
                }
        }


        Env window = new Env();
        appConfig.set("window", window);

        // The normal bounds are stored, so a maximized window saves its restored size, while its
        // state saves the maximization.
        Rectangle r = frame.getNormalBounds();
        window.set("x", new Integer(r.x));
        window.set("y", new Integer(r.y));
        window.set("width", new Integer(r.width));
        window.set("height", new Integer(r.height));
        window.set("state", new Integer(frame.getExtendedState()));

        if (subConfig != null)
            appConfig.set("app", subConfig);

        if ((writeConfigMode & USERMGT_CONFIG) > 0) {
            UserMgtUtil.getInstance().setUserConfig(getId() + APP_CONFIG_EXT, rootConfig);
        }
        if ((writeConfigMode & LOCAL_CONFIG) > 0) {
            String filename = getId() + APP_CONFIG_EXT;
            rootConfig.saveLocal(filename);
        }
    }

    /**
     * Reads two files per window id. <id>.app.xml holds the state saved by saveConfig, and
     * <id>.xml holds the defaults. Each is read from user management first, then from the
     * startup-specific local path, and then from the general path only if the id subtree is still
     * missing.
     */
    public void initConfig() {
        Env subConfig = new Env();
        Env appConfig = new Env();
        Env defConfig = new Env();

        if ((readConfigMode & USERMGT_CONFIG) > 0) {
            UserMgtUtil.getInstance().getUserConfig(getId() + APP_CONFIG_EXT, appConfig);
        }
        if ((readConfigMode & LOCAL_CONFIG) > 0 || (readConfigMode & RES_CONFIG) > 0) {
            if (Client.startupId != null)
                appConfig.loadLocalOrDefault(Client.configRoot + Client.startupId + "/" + getId() + APP_CONFIG_EXT);
            if (appConfig.getEnv(getId()) == null)
                appConfig.loadLocalOrDefault(Client.configRoot + getId() + APP_CONFIG_EXT);
        }
        // Narrows to the subtree named by this window's id. This is null when no source provided
        // one, in which case toolbar and window restore is skipped.
        appConfig = appConfig.getEnv(getId());
        if (appConfig != null)
            subConfig = appConfig.getEnv("app");

        if ((readConfigMode & USERMGT_CONFIG) > 0) {
            UserMgtUtil.getInstance().getUserConfig(getId() + CONFIG_EXT, defConfig);
        }
        if ((readConfigMode & LOCAL_CONFIG) > 0 || (readConfigMode & RES_CONFIG) > 0) {
            if (Client.startupId != null)
                defConfig.loadLocalOrDefault((configRoot + Client.startupId + "/" + getId() + CONFIG_EXT));
            if (defConfig.getEnv(getId()) == null)
                defConfig.loadLocalOrDefault((configRoot) + getId() + CONFIG_EXT);
        }
        defConfig = defConfig.getEnv(getId());

        if (subConfig == null)
            subConfig = new Env();
        // Copies the defaults from <id>.xml into the saved app state, and the result is handed to
        // the subclass through setConfig.
        subConfig.copy(defConfig);

        // The subclass receives its state before the toolbars and geometry are restored.
        setConfig(subConfig);

        if (appConfig != null) {
            ToolbarContainer tc = getToolbarContainer();
            if (tc != null) {
                Env toolConfig = appConfig.getEnv("toolbars");
                if (toolConfig != null) {
                    tc.setShowLabels(toolConfig.getBoolean("labels"));
                    Enumeration en = toolConfig.keys();
                    while (en.hasMoreElements()) {
                        String name = (String) en.nextElement();

                        // Turns underscores back into spaces to find the toolbar. The "labels"
                        // entry is skipped because it is a flag, not a toolbar.
                        name = name.replace('_', ' ');
                        if (name.equals("labels"))
                            continue;
                        Toolbar toolbar = tc.getToolbar(name);
                        Env tConfig = toolConfig.getEnv(name);
                        if (toolbar != null && tConfig != null)
                            toolbar.setConstraints(new ToolbarConstraints(tConfig));
                    }
                }
            }

            // -1000 marks a missing value. Size is applied only when a width is present and
            // ignoreSizeConfig is false, and location only when x is present.
            int w = appConfig.getInt("window.width", -1000);
            int h = appConfig.getInt("window.height", -1000);

            if (w != -1000 && !ignoreSizeConfig) {
                setSize(w, h);
            }

            int x = appConfig.getInt("window.x", -1000);
            int y = appConfig.getInt("window.y", -1000);

            if (x != -1000)
                setLocation(x, y);

            int state = appConfig.getInt("window.state", 0);
            // A saved minimized state is not restored, so the window never starts iconified.
            if (state != Frame.ICONIFIED)
                frameWrapper.setExtendedState(state);

            if (tc != null)
                tc.doLayout();
        }
        initDone = true;
    }

    public boolean isWindowInitialized() {
        return initDone;
    }

    public void setIgnoreSizeConfig(boolean ignore) {
        this.ignoreSizeConfig = ignore;
    }

    /**
     * mainPanel is created with the object and never reassigned, so the null check always passes.
     */
    public synchronized void setCursor(Cursor cursor) {
        if (mainPanel != null)
            mainPanel.setCursor(cursor);
    }

    public void setCursor(int cursor) {
        setCursor(Cursor.getPredefinedCursor(cursor));
    }

    private static Insets insets = null;


    /**
     * Measures frame decorations once, by briefly showing a throwaway AWT Frame, and caches the
     * insets for every later caller.
     */
    public static Insets getInsets() {
        if (insets == null) {
            Frame f = new Frame();

            f.setVisible(true);
            insets = f.getInsets();
            f.setVisible(false);

        }
        return insets;
    }

    public boolean isVisible() {
        if (frameWrapper != null)
            return frameWrapper.isVisible();
        else
            return false;
    }


    public void addAppFocus(Component comp) {
        addAppFocus(comp, false);
    }

    //add component (and possibly containers childs) to the application (this) focus mechanism
    public void addAppFocus(Component comp, boolean recursive) {
        // Children are registered only when recursive is true; comp itself is always registered.
        if (comp instanceof Container)
            if (recursive) {
                Component comps[] = ((Container) comp).getComponents();
                for (int i = 0; i < comps.length; i++)
                    addAppFocus(comps[i], recursive);
            }

        comp.addFocusListener(focusListener);
        comp.addMouseListener(mouseListener);
    }

    /**
     * Unlike addAppFocus, this method always recurses into every child container.
     */
    public void removeAppFocus(Component comp) {
        if (comp instanceof Container) {
            Component comps[] = ((Container) comp).getComponents();
            for (int i = 0; i < comps.length; i++)
                removeAppFocus(comps[i]);
        }
        comp.removeMouseListener(mouseListener);
        comp.removeFocusListener(focusListener);
    }


    /**
     * One pair of listener instances is shared by every registered component, so removal by
     * identity in removeAppFocus finds them.
     */
    private MouseAdapter mouseListener = new MouseAdapter() {

        public void mousePressed(MouseEvent me) {
            postAppFocus(me.getComponent());
        }
    };

    private FocusListener focusListener = new FocusAdapter() {

        public void focusGained(FocusEvent e) {
            postAppFocus(e.getComponent());
        }
    };

    /**
     * Return slot for showWarningDialog, shared by every call. The dialog runnable writes it on
     * the event thread, and the waiting caller reads it afterwards.
     */
    int result;

    public void setRecallBounds(boolean recall) {
        this.recallBounds = recall;
    }

    public boolean isRecallBoundSet() {
        return recallBounds;
    }

    /**
     * Resizes and moves to the bounds last stored under this window's id, if any. Nothing happens
     * for an id that has never been stored.
     */
    public void recallBounds() {
        Rectangle rect = (Rectangle) sizePosMemory.get(getId());
        if (rect != null) {
            setSize(rect.getSize());
            setLocation(rect.getLocation());
        }
    }

    /**
     * Stores the normal bounds, not the maximized bounds, and does nothing once the wrapper is
     * gone.
     */
    public void storeBounds() {
        if (frameWrapper != null) {
            Rectangle rect = frameWrapper.getNormalBounds();
            sizePosMemory.put(getId(), rect);
        }
    }

    public void setAppFocus(DesktopWindow dw) {
        setAppFocus(dw, null);
    }

    /**
     * The base class forwards up the chain, so a top-level window ignores these calls unless a
     * subclass overrides them, and getAppFocus returns null at the top.
     */
    public void setAppFocus(DesktopWindow dw, Component gotFocus) {
        if (parent != null)
            parent.setAppFocus(dw, gotFocus);
    }

    public DesktopWindow getAppFocus() {
        if (parent != null)
            return parent.getAppFocus();
        else
            return null;
    }

    /**
     * Subclass hooks: the state returned here is saved under app, and setConfig receives the
     * merged state in initConfig. The defaults are an empty Env and a no-op.
     */
    public Env getConfig() {
        return new Env();
    }

    public void setConfig(Env env) {
    }

    /**
     * Raises the window, then decides whether to move focus to mainFocus. With gotFocus given, the
     * traversal policy finds the component after gotFocus and then the one before that. If the
     * result differs from gotFocus and gotFocus is focusable, focus moves to mainFocus. Without a
     * focus cycle root, or without gotFocus, focus always moves to mainFocus.
     */
    public void requestFocus(Component gotFocus) {
        toFront();
        if (mainFocus != null) {
            if (gotFocus != null) {
                final java.awt.Container focusRoot = gotFocus.getFocusCycleRootAncestor();
                if (focusRoot != null) {
                    try {
                        final java.awt.Component next = focusRoot
                                .getFocusTraversalPolicy().getComponentAfter(
                                focusRoot, gotFocus);
                        final java.awt.Component back = focusRoot
                                .getFocusTraversalPolicy().getComponentBefore(
                                focusRoot, next);

                        if (back != gotFocus && gotFocus.isFocusable()) {
                            mainFocus.requestFocus();
                        }
                    } catch (IllegalArgumentException ex) {
                    }
                } else {
                    mainFocus.requestFocus();
                }
            } else {
                mainFocus.requestFocus();
            }
        }
    }

    public void requestFocus() {
        requestFocus(null);
    }

    public void setMainFocus(JComponent c) {
        mainFocus = c;
    }


    public abstract void initUI();


    /**
     * Shows the window as a dialog owned by dwparent. The parent must be set on JDialogWrapper
     * before run creates the wrapper.
     */
    public void run(DesktopWindow dwparent) {
        JDialogWrapper.setParent(dwparent, false);
        run(DIALOG);
    }

    /**
     * The order matters: the wrapper must exist before initUI adds toolbars, initConfig must run
     * after initUI so saved toolbar constraints find their toolbars, and setVisible comes last so
     * the remembered bounds apply on show.
     */
    public void run(String frameType) {
        setFrameType(frameType);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        if (ApplicationManager.getInstance() != null)
            ApplicationManager.getInstance().addApplication(this);
        initUI();
        initConfig();
        setVisible(true);
    }


    /**
     * Holding msg's monitor while the dialog is posted means the runnable cannot call notify
     * before an OpThread caller has entered wait, because notify needs the same monitor. Other
     * threads return as soon as the dialog is posted.
     */
    public void showErrorDialog(final String msg) {
        synchronized (msg) {
            ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

                public void run() {
                    getDesktopWindow(getContentPane()).toFront();
                    JOptionPane.showMessageDialog(getContentPane(), TranslationManager.getInstance().getString(msg), getId() + " error", JOptionPane.ERROR_MESSAGE);
                    synchronized (msg) {
                        msg.notify();
                    }
                }
            });
            try {
                //only wait for non EDT threads.. else we wont continue after that event..
                if (Thread.currentThread() instanceof OpThread) {
                    msg.wait();
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    public void showExceptionDialog(final String msg, final Throwable t) {
        showExceptionDialog(msg, new Throwable[]{t});
    }

    /**
     * Appends each throwable to msg. An AxxRuntimeException adds its message on a new line when
     * text precedes it, and any other throwable adds its toString. For example, "Save failed" with
     * one AxxRuntimeException whose message is "Disk full" gives "Save failed", a newline, "Disk
     * full", then a blank line and the translated log hint.
     */
    public void showExceptionDialog(final String msg, final Throwable[] t) {
        final StringBuffer buf = new StringBuffer(msg != null ? msg : "");

        for (int i = 0; i < t.length; i++) {
            Throwable e = t[i];

            if (e instanceof AxxRuntimeException) {
                if (buf.length() > 0) {
                    buf.append('\n');
                }

                buf.append(((AxxRuntimeException) e).getMsg().toString());
            } else {
                buf.append(e.toString());
            }
        }

        buf.append("\n\n" + TranslationManager.getInstance().getString("$SEE_LOG_FOR_MORE_DETAILS"));
        showErrorDialog(buf.toString());
    }

    private void _showMessageDialog(String msg) {
        getDesktopWindow(getContentPane()).toFront();
        JOptionPane.showMessageDialog(getContentPane(), msg, getId() + " message", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * An OpThread caller is blocked until the dialog closes, using the same monitor handshake as
     * showErrorDialog. Any other thread shows the dialog directly.
     */
    public void showMessageDialog(final String msg) {
        if (Thread.currentThread() instanceof OpThread) {
            synchronized (msg) {
                ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

                    public void run() {
                        getDesktopWindow(getContentPane()).toFront();
                        JOptionPane.showMessageDialog(getContentPane(), TranslationManager.getInstance().getString(msg), getId() + " message", JOptionPane.INFORMATION_MESSAGE);
                        synchronized (msg) {
                            msg.notify();
                        }
                    }
                });
                try {

                    msg.wait();
                } catch (InterruptedException ex) {
                }
            }
        } else
            _showMessageDialog(TranslationManager.getInstance().getString(msg));
    }

    private int _showWarningDialog(String msg, int type) {
        getDesktopWindow(getContentPane()).toFront();
        return JOptionPane.showConfirmDialog(getContentPane(), msg, getId() + " warning", type, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Returns the JOptionPane option chosen. An OpThread caller waits for the posted dialog and
     * then reads the shared result field.
     */
    public int showWarningDialog(final String msg, final int type) {
        if (Thread.currentThread() instanceof OpThread) {
            synchronized (msg) {
                ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {

                    public void run() {
                        result = _showWarningDialog(TranslationManager.getInstance().getString(msg), type);
                        synchronized (msg) {
                            msg.notify();
                        }
                    }
                });
                try {
                    msg.wait();
                } catch (InterruptedException ex) {
                }
            }
        } else
            result = _showWarningDialog(TranslationManager.getInstance().getString(msg), type);
        return result;
    }

    private void _showWarningDialog(String msg) {
        getDesktopWindow(getContentPane()).toFront();
        JOptionPane.showMessageDialog(getContentPane(), msg, getId() + " warning", JOptionPane.WARNING_MESSAGE);
    }

    public void showWarningDialog(final String msg) {
        if (Thread.currentThread() instanceof OpThread) {
            synchronized (msg) {
                ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                    public void run() {
                        _showWarningDialog(TranslationManager.getInstance().getString(msg));
                        synchronized (msg) {
                            msg.notify();
                        }
                    }
                });
                try {
                    msg.wait();
                } catch (InterruptedException ex) {
                }
            }
        } else
            _showWarningDialog(TranslationManager.getInstance().getString(msg));
    }


    /**
     * appContext must be set, because the dialog goes through the ApplicationContext, not through
     * this window. Only YES_OPTION gives true; every other answer gives false.
     */
    public boolean showBooleanWarningDialog(String operation) {
        String translatedOperation = operation != null ? (operation = TranslationManager.getInstance().getString(operation)) : operation;
        int result = appContext.showWarningDialog(translatedOperation, JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {
            return true;
        } else if (result == JOptionPane.CANCEL_OPTION) {
            return false;
        }
        return false;
    }


    /**
     * A null icon means the static default caption icon.
     */
    public void setCaptionIcon(ImageIcon icon) {
        if (icon == null)
            icon = defaultCaptionIcon;

        frameWrapper.setIcon(icon);
    }

    public ImageIcon getCaptionIcon() {
        return frameWrapper.getIcon();
    }

    /**
     * True after a full dispose. Windows closed with HIDE_ON_CLOSE never report disposed.
     */
    public boolean isDisposed() {
        return frameWrapper == null;
    }

    /**
     * The list is created lazily and ignores duplicates, so the same toolbar added twice is
     * cleaned up only once.
     */
    public void addCleanUp(ICleanUp cleanUp) {
        if (cleanUps == null)
            cleanUps = new ArrayList();
        if (!cleanUps.contains(cleanUp))
            cleanUps.add(cleanUp);
    }

    public void removeCleanUp(ICleanUp cleanUp) {
        if (cleanUps != null)
            cleanUps.remove(cleanUp);
    }

    /**
     * Iterates over a copy, so clean-ups that call removeCleanUp do not break the loop. The list
     * is then dropped, so a second call does nothing until addCleanUp is called again.
     */
    private void runCleanups() {
        if (cleanUps != null) {
            ArrayList copy = new ArrayList(cleanUps);
            Iterator i = copy.iterator();
            while (i.hasNext()) {
                ICleanUp c = (ICleanUp) i.next();
                c.cleanUp();
            }
            cleanUps = null;
        }
    }

    /**
     * Searches the Desktop's own menu bar, not this window's, and matches the menu name exactly.
     * It returns null when there is no desktop, no menu bar or no match.
     */
    public JMenu getMenu(String id, boolean clone) {
        Desktop desktop = Desktop.getInstance();
        if (desktop != null) {
            ToolbarContainer tc = desktop.getToolbarContainer();
            Component bar = (tc != null) ? tc.getToolbar(MENU) : null;
            if (bar != null) {
                final JMenuBar menuBar = ((AxxMenuBar) bar).getMenuBar();
                final int num = menuBar.getComponentCount();
                for (int i = 0; i < num; i++) {
                    AxxMenu menu = (AxxMenu) menuBar.getComponent(i);
                    String name = menu.getName();
                    if (id.equals(name))
                        return clone ? (JMenu) menu.clone() : menu;
                }
            }
        }

        return null;
    }

    /**
     * Replaces the menu at the same index, so the menu bar keeps its order. If no menu has that
     * name, nothing changes.
     */
    public void setMenu(String id, AxxMenu menu) {
        ToolbarContainer tc = getToolbarContainer();
        Component bar = (tc != null) ? tc.getToolbar(MENU) : null;
        if (bar != null) {
            final JMenuBar menuBar = ((AxxMenuBar) bar).getMenuBar();
            final int num = menuBar.getComponentCount();
            for (int i = 0; i < num; i++) {
                AxxMenu current = (AxxMenu) menuBar.getComponent(i);
                String name = current.getName();
                if (id.equals(name)) {
                    menuBar.remove(i);
                    menuBar.add(menu, i);
                    return;
                }
            }
        }
    }


    /**
     * Default handler: it stores the address and returns it unchanged.
     */
    public Address handleAddress(Address address) {
        this.address = address;
        return address;
    }

    /**
     * Stores the address first, then hands it to the delegate when one is set, otherwise to this
     * window's own handler.
     */
    public void setAddress(Address address) {
        this.address = address;
        if (addressable != null) {
            addressable.handleAddress(address);
        } else {
            this.handleAddress(address);
        }
    }


    public Address getAddress() {
        return address;
    }

    public void setAddressable(IAddressable addressable) {
        this.addressable = addressable;
    }

    public IAddressable getAddressable() {
        return addressable;
    }

    public ApplicationContext getApplicationContext() {
        return appContext;
    }

    public void setApplicationContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public String getBaseAppId() {
        return baseAppId;
    }

    public void setBaseAppId(String baseAppId) {
        this.baseAppId = baseAppId;
    }

    public String getSingleId() {
        return singleId;
    }

    public void setSingleId(String id) {
        singleId = id;
    }

    /**
     * Action entries hide or show every button bound to that action in the toolbars and the
     * content. Component entries are toggled directly, and anything else is ignored.
     */
    public void setActionsVisible(ArrayList elements, boolean visible) {
        int num = elements.size();
        for (int i = 0; i < num; i++) {
            Object o = elements.get(i);
            if (o instanceof Action) {
                Action a = (Action) elements.get(i);
                setComponentVisible(getToolbarContainer(), a, visible);
                setComponentVisible(getContentPane(), a, visible);
            } else if (o instanceof Component) {
                ((Component) o).setVisible(visible);
            }
        }
    }

    /**
     * The search is depth-first over the whole tree. For a JMenu, it recurses through its popup
     * menu, because the menu's items live there rather than among the JMenu's own children.
     */
    private void setComponentVisible(Component parent, Action action, boolean visible) {
        if (parent instanceof AbstractButton && ((AbstractButton) parent).getAction() == action)
            ((AbstractButton) parent).setVisible(visible);
        if (parent instanceof Container) {
            Container container = (parent instanceof JMenu) ? ((JMenu) parent).getPopupMenu() : (Container) parent;
            int num = container.getComponentCount();
            for (int i = 0; i < num; i++)
                setComponentVisible(container.getComponent(i), action, visible);
        }
    }

//---- property changes ------------------------------------------------------

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // The list is created lazily and ignores duplicate listeners.
        if (propListeners == null)
            propListeners = new ArrayList();
        if (!propListeners.contains(listener))
            propListeners.add(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (propListeners != null) {
            propListeners.remove(listener);
        }
    }

    /**
     * Listeners are called while this window's lock is held, so a listener that adds or removes
     * listeners on this window from another thread waits until the event has been delivered.
     */
    public synchronized void firePropertyChange(String property, Object oldVal, Object newVal) {
        if (propListeners != null) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldVal, newVal);
            Iterator i = propListeners.iterator();
            while (i.hasNext()) {
                PropertyChangeListener l = (PropertyChangeListener) i.next();
                l.propertyChange(event);
            }
        }
    }

    /**
     * Both modes take the bit flags above. The new modes take effect at the next initConfig or
     * saveConfig.
     */
    public void setConfigMode(int readConfigMode, int writeConfigMode) {
        this.readConfigMode = readConfigMode;
        this.writeConfigMode = writeConfigMode;
    }

    public JMenu getHelpMenu() {
        return helpMenu;
    }

    protected void setHelpMenu(JMenu menu) {
        this.helpMenu = menu;
    }


    /**
     * Empty hooks for subclasses; nothing in the base class calls them.
     */
    public void focusGained() {}
    
    public void focusLost() {}
}
