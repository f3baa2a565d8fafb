package no.dravivio.client.util;

import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.AxxOverlayIcon;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;

/**
 * The intentention of this class is to encapsulate as much of the properties of
 * a MOID as possible. A GUI element with only a GUIMOID reference should have
 * access the common attributes of MOID (label, icon, toolTip).
 */
public class GUIMOID extends MOID implements IContextProvider, Comparable {
    /**
     * Generated serialVersionUID
     */
    static final long serialVersionUID = -5163398386416085371L;

    private static final Map sortMethods = Collections.synchronizedMap(new HashMap());

    private static Logger log = Logger.getLogger(GUIMOID.class);

    private static Map iconCache = Collections.synchronizedMap(new HashMap());

    private static Map disabledCache = Collections.synchronizedMap(new HashMap());

    private static ImageIcon defaultIcon;

    private String label; // original label from nbi

    private String stateLabel; // label related to state - added after original
    // label

    private String toolTip;

    private boolean enabled = true; // Default enabled

    private transient String sortLabel;

    private transient String sortMethod;

    private transient String sortPrefix = "K";

    private transient Icon icon;

    private boolean valid = false;

    private boolean refreshed = false;

    private Object userData;

    /**
     * This class is serialized, with all it's data, when used remote. This
     * leads to a substantial serializationsize - especially when serializing
     * lists of these. To decrease the size only the values represented by
     * MOID is sent to remote client.
     * 
     * @return a plain MOID with the same class name, object id and resource id
     * @throws ObjectStreamException
     */
    Object writeReplace() throws ObjectStreamException {
        // Only the class name, object id and resource id survive serialization. Label, icon, sort
        // data, enabled state and user data are lost on the remote side.
        return new MOID(getClassname(), getObjectId().getId(), getResourceId());
    }

    /**
     * Constructor defaults to private to make sure that the static method
     * getInstance() is called.
     * 
     * @param moid
     *            a MOID containing all needed data to initialise the object
     */
    private GUIMOID(MOID moid) {
        super(moid.toString());
    }

    /**
     * This static method is the only way to get access to a GUIMOID object.
     * 
     * @param moid
     *            the MOID to create the GUIMOID from
     * @return a GUIMOID object
     */
    public static GUIMOID getInstance(MOID moid) {
        // Returns null for a null MOID, or when class name or resource id is missing. Callers must
        // check for null.
        GUIMOID guimoid = null;
        if (moid != null) {
            if (moid.getClassname() != null && moid.getResourceId() != null) {
                // check if the object already is in the container
                String moidStr = moid.toString();
                // One GUIMOID is kept per MOID string, so every caller shares the same instance
                // and sees the same invalidate/update state.
                guimoid = GUIMOIDContainer.getInstance().get(moidStr);
                if (guimoid == null) { // Not found make it
                    guimoid = new GUIMOID(moid);
                    GUIMOIDContainer.getInstance().add(moidStr, guimoid);
                }
            } else {
                log.error("Unable to create GUIMOID. Missing data in MOID.");
            }
        }
        return guimoid;
    }

    public void update() {

        try {
            if (!isNull()) {
                String className = getClassname();
                String neType = MgtUtil.getInstance().getNeType(this);
                Env e = (Env)ResourceService.getInstance().getResource("RepositoryObject", className, neType);

                // Icons are cached per class name. Once cached, a changed icon name in the
                // resource is not read again for that class.
                ImageIcon ic = (ImageIcon)iconCache.get(className);
                String iconName = e.getString("icon");
                if (ic == null) {
                    if (iconName != null) {
                        ic = ResourceService.getInstance().getImage(iconName);
                    } else { // Use default icon
                        if (defaultIcon == null) {
                            initDefaults();
                        }
                        ic = defaultIcon;
                    }
                    iconCache.put(className, ic);

                    // Make the disabled "version" of the icon
                    if (ic != null) {
                        ImageIcon grayIcon = ImageResource.getDisabledImage(ic);
                        disabledCache.put(className, grayIcon);
                        if (!enabled) {
                            ic = grayIcon;
                        }
                    }

                    // Only runs the first time a class icon is loaded. It wraps the icon in an
                    // AxxOverlayIcon with the overlay at position 3 cleared.
                    setOverlayIcon(null, 3); // clear
                    // overlay
                    // icon
                }

                if (ic != null) {
                    if (!enabled) { // Use disabled icon
                        // The disabled icon is only stored when the base icon was non-null, so
                        // this lookup finds one whenever ic is non-null.
                        ic = (ImageIcon)disabledCache.get(getClassname());
                    }
                    // Update the current icon objekt so that attached objects
                    // will also get the update
                    if (icon instanceof AxxOverlayIcon) {
                        ((AxxOverlayIcon)icon).setBaseImage(ic.getImage());
                    } else {
                        icon = ic;
                        setOverlayIcon(null, 3);
                        // clear overlay icon
                    }
                } else {
                    icon = null;
                }

                // An empty "sort" value falls back to "K", so every label gets a one-character
                // prefix unless the resource sets another.
                sortPrefix = e.getString("sort", "K");
                if (sortPrefix.length() == 0) {
                    sortPrefix = "K";
                }
                sortMethod = e.getString("sortmethod", null);
                if (sortMethod != null && sortMethods.get(sortMethod) == null) {

                    try {
                        // A name without a dot is taken as a class in the
                        // no.dravivio.client.util.sort package.
                        if (sortMethod.indexOf('.') == -1) { // Default package
                            sortMethod = "no.dravivio.client.util.sort."
                                    + sortMethod;
                        }
                        Class cls = Class.forName(sortMethod);
                        Object ins = cls.newInstance();
                        ISortMethod sortIns = (ISortMethod)ins;
                        // Loaded sort methods are cached by their full class name. A class that
                        // fails to load is logged and retried on the next update.
                        sortMethods.put(sortMethod, sortIns);
                    } catch (Exception ex) {
                        log.error("Unable to find sort method: " + sortMethod);
                    }

                }

                label = MgtUtil.getInstance().getLabel(this);
            } else {
                icon = null;
                label = "";
            }
        } catch (Exception ex) {
            log.error("Failed initialising GUIMOID.", ex);
            label = "Error!";
            icon = null;
        }
        // Valid is set even when the MOID is null. A fresh update then only happens after
        // invalidate().
        sortLabel = null;
        valid = true;
    }

    private static void initDefaults() {
        Env defaults = (Env)ResourceService.getInstance().getResource(
                "RepositoryObject", "default", null);
        if (defaults != null) {
            String iconName = defaults.getString("icon");
            if (iconName != null) {
                defaultIcon = ResourceService.getInstance().getImage(iconName);
            }
        }
    }

    public String getContext(String id) {
        String cx = null;
        String lid = id.toLowerCase();

        if (lid.equals("label")) {
            cx = label;
        } else {
            MOIDContext context = new MOIDContext(this);
            cx = context.getContext(id);
        }
        if (cx == null) {
            // Fall back to the application context
            cx = ApplicationManager.getInstance().getContext().getContext(id);
        }
        return cx;
    }

    /**
     * Returns the MOID's icon. If the data in this class is invalid a
     * background update is started and listeners are notified when it is
     * done. The icon might be empty if data invalid. See also the
     * setOverlayIcon methods.
     * 
     * @return the icon for this class
     */
    public Icon getIcon() {
        // Returns the current icon at once, which may be null or stale. The refreshed icon arrives
        // later through a GUIMOIDListener event.
        if (!valid) {
            updateAndSendEvent();
        }
        return icon;
    }

    private void updateAndSendEvent() {
        Runnable r = new Runnable() {
            public void run() {
                update();
                GUIMOIDContainer.getInstance().fireUpdate(GUIMOID.this);
            }
        };
        // Each call while invalid starts a new thread, so repeated calls before update finishes
        // can run update several times at once.
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * This method returnes the MOID's own icon. If overlay icons has been
     * initialised this method will return the icon without overlays.
     * 
     * @return The icon without overlays
     */
    public Icon getBaseIcon() {
        if (!valid) {
            updateAndSendEvent();
        }

        if (icon instanceof AxxOverlayIcon) {
            return ((AxxOverlayIcon)icon).getBaseIcon();
        }
        return icon;
    }

    public String getBaseLabel() {
        if (!valid) {
            updateAndSendEvent();
        }

        return label;
    }

    public String getLabelThreaded() {
        if (!valid) {
            updateAndSendEvent();
        }

        if (stateLabel != null) {
            return label + stateLabel;
        }

        return label;
    }

    public String getLabel() {
        // Unlike getLabelThreaded, this updates synchronously on the calling thread before
        // returning.
        if (!valid) {
            update();
        }
        if (stateLabel != null) {
            return label + stateLabel;
        }

        return label;
    }

    /*
     * This should only be used when wrapping another icon. For other uses the
     * overlay icon methods should be used.
     */
    public void setIcon(ImageIcon baseIcon) {
        if (icon instanceof AxxOverlayIcon) {
            ((AxxOverlayIcon)icon).setBaseImage(baseIcon.getImage());
        } else {
            icon = baseIcon;
        }
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public String getToolTip() {
        return toolTip;
    }

    public String getSortLabel() {
        // Rebuilds the sort label after a synchronous update, because the label, prefix or sort
        // method may have changed.
        if (!valid) {
            update(); // Force sort label reinit
            createSortLabel();
        }
        if (sortLabel == null) {
            createSortLabel();
        }
        return sortLabel;
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        if (log.isDebugEnabled()) {
            log.debug("Invalidating " + this);
        }
        valid = false;
    }

    /**
     * Set the overlay icon at the default position. If no icon is set the
     * default icon is used as base.
     * 
     * @param overlay
     *            the new overlay icon
     */
    public void setOverlayIcon(ImageIcon overlay) {
        setOverlayIcon(overlay, 3);
    }

    /**
     * Set the overlay icon on the specified position. If no icon is set the
     * default icon is used as base.
     * 
     * @param overlay
     *            the new overlay icon
     * @param position
     */
    public void setOverlayIcon(ImageIcon overlay, int position) {
        if (defaultIcon == null) {
            initDefaults();
        }

        AxxOverlayIcon i;
        // With no icon yet, the default icon is the base. This needs a "default" resource icon,
        // otherwise defaultIcon is null.
        if (icon == null) {
            icon = new AxxOverlayIcon(defaultIcon.getImage(), null, position,
                    1 | 4 | 16);
        }
        // An existing plain icon is wrapped once, so later base-image changes go through the
        // overlay wrapper that listeners hold.
        if (!(icon instanceof AxxOverlayIcon)) {
            i = new AxxOverlayIcon(((ImageIcon)icon).getImage(), null,
                    position, 1 | 4 | 16);
            icon = i;
        } else {
            i = (AxxOverlayIcon)icon;
        }

        if (overlay == null) {
            i.setOverlayImage(null, position);
        } else {
            i.setOverlayImage(overlay.getImage(), position);
        }

    }

    private static String zeros = "000000"; // Max to include when sorting

    private static int maxIndex = zeros.length();

    /**
     * Pads each all-digit token shorter than six characters with leading zeros so numbers sort by
     * value, e.g. "port 7" becomes "port 0000007" and sorts before "port 000012". Separator tokens
     * and longer numbers are appended unchanged.
     */
    public static String getSortString(String label) {
        StringBuffer sb = new StringBuffer();
        String SEPARATORS = ":./ ()";

        StringTokenizer s = new StringTokenizer(label, SEPARATORS, true);
        while (s.hasMoreTokens()) {
            String str = s.nextToken();
            if (SEPARATORS.indexOf(str.charAt(0)) == -1) {
                int len = str.length();
                // Pads to maxIndex + len characters, so "7" becomes "0000007" and "12" becomes
                // "000012". An empty token cannot occur, because charAt(0) is read first.
                if (onlyDigits(str) && len < maxIndex) {
                    sb.append(zeros.substring(len));
                }
            }
            sb.append(str);
        }
        return sb.toString();
    }

    private void createSortLabel() {
        if (label != null) {
            sortLabel = label;
            if (stateLabel != null) {
                sortLabel = label + stateLabel;
            }
            ISortMethod m = (ISortMethod)sortMethods.get(sortMethod);
            if (m != null) {
                sortLabel = m.getSortString(sortLabel);
            } else {
                sortLabel = getSortString(sortLabel);
            }
            if (sortPrefix != null) {
                sortLabel = sortPrefix + sortLabel;
            }
        } else {
            // With no label, the sort label is just the prefix.
            sortLabel = sortPrefix;
        }
    }

    private static boolean onlyDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public void setEnabled(boolean enabled) {
        if (log.isDebugEnabled()) {
            log.debug(this + " is " + (enabled ? "enabled" : "disabled"));
        }
        this.enabled = enabled;
        ImageIcon newIcon;
        if (enabled) {
            newIcon = (ImageIcon)iconCache.get(getClassname());
        } else {
            newIcon = (ImageIcon)disabledCache.get(getClassname());
        }

        if (newIcon != null) {
            if (icon instanceof AxxOverlayIcon) {
                ((AxxOverlayIcon)icon).setBaseImage(newIcon.getImage());
            } else {
                icon = newIcon;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public void setStateLabel(String label) {
        this.stateLabel = label;
        this.createSortLabel();
    }

    /**
     * A non-GUIMOID always compares as greater than this one.
     */
    public int compareTo(Object other) {
        if (other instanceof GUIMOID) {
            return getSortLabel().compareTo(((GUIMOID)other).getSortLabel());
        } else {
            return -1;
        }
    }

    public Object getUserData() {
        return userData;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

}
