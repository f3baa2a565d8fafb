/*
 * Static Swing helpers: operating-system flags computed once at class load from system properties,
 * a width equaliser for rows of components, and a dispatcher for command strings. execute and
 * isAuthorized classify a command the same way. A string with a protocol is an address: an
 * incomplete MOID path is completed, and for the "object" protocol it is turned into an MBean
 * path. Any other string without '(', or with a '.' before its first '(', is a command manager
 * command, and the rest are script calls.
 */
package no.dravivio.client.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.macro.AxxMacro;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;

public class GUIUtil {

    /**
     * Exact name matches; the "or later" flags compare version numbers instead.
     */
    public static final boolean IS_XP = System.getProperty("os.name").equals("Windows XP");
    public static final boolean IS_VISTA = System.getProperty("os.name").equals("Windows Vista");
    /**
     * Static initializers run in declaration order, so isUISkinned can read IS_XP_OR_LATER, which
     * is set just before IS_UI_SKINNED.
     */
    public static final boolean IS_XP_OR_LATER = isAtLeastXP();
    public static final boolean IS_VISTA_OR_LATER = isAtLeastVista();
    public static final boolean IS_UI_SKINNED = isUISkinned();

    /**
     * Determine if running Windows XP or later.
     *
     * @return true if Windows XP or later, else false.
     */
    public static boolean isAtLeastXP() {
        if (System.getProperty("os.name").contains("Windows")) {
            try {
                // "5.1" parses to 5.1 and counts as XP or later, while "5.0" does not; a version
                // string that is not a plain number gives false.
                float ver = new Float(System.getProperty("os.version")).floatValue();
                return (ver > 5.0);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Determine if running Windows Vista or later.
     *
     * @return true if Windows Vista or later, else false.
     */
    public static boolean isAtLeastVista() {
        if (System.getProperty("os.name").contains("Windows")) {
            try {
                float ver = new Float(System.getProperty("os.version")).floatValue();
                // Inclusive bound: "6.0" counts, "5.2" does not.
                return (ver >= 6.0);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Creates a throwaway JComboBox and checks whether its first child's class name ends with
     * XPComboBoxButton; any failure, such as a combo box with no children, gives false.
     */
    public static boolean isUISkinned() {
        if (IS_XP_OR_LATER) {
            try {
                JComboBox c = new JComboBox();
                Component[] comps = c.getComponents();
                String id = ((JComponent) comps[0]).getClass().getName();
                return id.endsWith("XPComboBoxButton");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Gives every component the widest preferred width, at least minWidth, as both its preferred
     * and minimum size, keeping each component's own height, and returns that width. Widths 40 and
     * 75 with minWidth 60 give 75 for both; an empty array returns minWidth.
     */
    public static final int adjustWidest(JComponent[] comp, int minWidth) {
        Dimension[] widths = new Dimension[comp.length];
        int widest = minWidth;
        // Find out how wide it should be.
        for (int i = 0; i < comp.length; i++) {
            widths[i] = comp[i].getPreferredSize();
            // Determine the widest
            if (widest < widths[i].width) {
                widest = widths[i].width;
            }
        }
        // Set all to same size
        for (int i = 0; i < comp.length; i++) {
            widths[i].width = widest;
            comp[i].setPreferredSize(widths[i]);
            comp[i].setMinimumSize(widths[i]);
        }
        return widest;
    }

    /**
     * Executes a command: an address, a script function call or a command manager command.
     * 
     * @param appContext
     * @param macro
     * @param command
     */
    public static final void execute(ApplicationContext appContext, AxxMacro macro, String command) {
        // A null command does nothing.
        if (command != null) {
            Address address = new Address(command);
            if (address.getProtocol() != null) {
                DesktopWindow app = appContext.getDesktopWindow();
                String path = address.getPath();
                // An incomplete MOID is completed by one BSLookup query. If resolution fails, the
                // error is logged and the address is still passed on unchanged.
                if (MOID.isMOID(path)) {
                    MOID moid = MOID.createMOID(path);
                    try {
                        MOIDPath mPath = null;
                        if (!moid.isComplete()) {
                            moid = BSLookup.queryOne(moid);
                        }
                        // Resolve MBean path
                        if (address.getProtocol().equals("object")) {
                            mPath = MgtUtil.getInstance().getPathV2(moid);
                        }
                        // Replace complete path with MBean
                        if (mPath != null) {
                            address = new Address(address.getProtocol(), mPath.toString(),
                                    address.getQuery(), address.getAnchor());
                        }
                        else {
                            address = new Address(address.getProtocol(), moid.toString(),
                                    address.getQuery(), address.getAnchor());
                        }
                    }
                    catch (Throwable t) {
                        Logger.getLogger().error("Unable to resolve object", t);
                    }
                }
                app.getAddressable().handleAddress(address);
            }
            else {
                int para = command.indexOf('(');
                int dot = command.indexOf('.');
                // "app.open(x)" and "refresh" go to the command manager, while "doIt(1)" and
                // "doIt(a.b)" are script calls.
                if (para == -1 || (dot != -1 && dot < para)) {
                    // Command manager command
                    CommandManager.getInstance().execute(command, null);
                }
                else {
                    // Java script
                    if (macro != null) {
                        // The macro gets the current context before each call; the returned value
                        // is inspected, and only EcmaError and EvaluatorException results produce
                        // an error dialog.
                        macro.setApplicationContext(appContext);
                        Object result = macro.call(command);
                        if (result instanceof EcmaError) {
                            appContext.showErrorDialog("Javascript error:\n" + ((EcmaError)result).getMessage());
                        } else if (result instanceof EvaluatorException) {
                            appContext.showErrorDialog("Javascript error:\n" + ((EvaluatorException)result).getMessage());
                        }
                    }
                    else {
                        appContext.showErrorDialog("No script found in form");
                    }
                }
            }
        }
    }
    
    /**
     * Checks whether a command may be executed. Only command manager commands
     * are checked; addresses and script calls are always authorized.
     * 
     * @param command
     * @return
     */
    public static final boolean isAuthorized(String command) {
        // Starts as true, and only the command manager branch can change it.
        boolean isAuthorized = true;
        Address address = new Address(command);
        if (address.getProtocol() != null) {
            String path = address.getPath();
            if (MOID.isMOID(path)) {
                MOID moid = MOID.createMOID(path);
                try {
                    MOIDPath mPath = null;
                    if (!moid.isComplete()) {
                        moid = BSLookup.queryOne(moid);
                    }
                    // Resolve MBean path
                    if (address.getProtocol().equals("object")) {
                        mPath = MgtUtil.getInstance().getPathV2(moid);
                    }
                    // Replace complete path with MBean
                    if (mPath != null) {
                        address = new Address(address.getProtocol(), mPath.toString(),
                                address.getQuery(), address.getAnchor());
                    }
                    else {
                        address = new Address(address.getProtocol(), moid.toString(),
                                address.getQuery(), address.getAnchor());
                    }
                }
                catch (Throwable t) {
                    Logger.getLogger().error("Unable to resolve object", t);
                }
            }
        }
        else {
            int para = command.indexOf('(');
            int dot = command.indexOf('.');
            // Same classification as in execute; the command manager is asked with a null second
            // argument.
            if (para == -1 || (dot != -1 && dot < para)) {
                // Command manager command
                isAuthorized = CommandManager.getInstance().isAuthorized(command, null);
            }
        }
        return isAuthorized;
    }
    
}
