/*
 * Keeps the GUI state of managed objects in step with one attribute's value. It subscribes to
 * attribute-value-change notifications for a MOID filter and that attribute, and can also query
 * every matching object once at construction. convert turns each value, whether it came in a
 * notification or was read from the object, into a string key. That key drives the shared GUIMOID
 * instance: a tooltip from tooltipMap, a state label from labelLayout or an optional condition, or
 * an overlay or plain icon from overlayMap, followed by a container update. The type field chooses
 * label, icon or overlay handling, and cleanUp ends the subscription.
 */
package no.dravivio.client.util;

import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.filter.AVCFilter;

/**
 * Listens for state changes and update icons for matching MOIDs.
 */
public class GUIMOIDStateListener implements NotificationListener, ICleanUp {
    private static Logger log = Logger.getLogger(GUIMOIDStateListener.class);
    /**
     * Converted value treated as not available: the public refreshState only clears the tooltip
     * for it, and the rendering path does not log a missing-overlay warning for it.
     */
    private static final String NA_VAL = "v999";
    /**
     * Any type other than TYPE_LABEL and TYPE_ICON, including TYPE_OVERLAY and
     * TYPE_AUTHENTICATION, takes the overlay branch of refreshState and is passed on to
     * setOverlayIcon.
     */
    public static final int TYPE_OVERLAY            = 3;
    public static final int TYPE_LABEL              = 10;
    public static final int TYPE_ICON               = 11;
    public static final int TYPE_AUTHENTICATION     = 12;
    private int type;
    /**
     * refreshAllMatching may replace this with a copy that carries the current equipment's
     * resource id, so getMOID returns the resolved filter from then on.
     */
    private MOID moidFilter;
    private String attribute;
    /**
     * Maps converted values, or "default", to an ImageIcon or a resource name; in overlay mode
     * this listener also writes loaded results back into it as a cache.
     */
    private Env overlayMap;
    /**
     * Converted value to tooltip text; when null, the tooltip is cleared on the first event of a
     * sequence.
     */
    private Env tooltipMap;
    /**
     * Label template whose first '$' is replaced by the value; when null the label becomes " - "
     * followed by the value.
     */
    private String labelLayout;
    /**
     * Optional settings read by key: "equals" (may contain '%' context placeholders), "attribute"
     * and "label"; a value matching "equals" can swap in another attribute's value and a different
     * label.
     */
    private Env condition;

    /**
     * Subscribes before the optional initial refresh; without a notification handler only an error
     * is logged and no notifications arrive, though refreshState can still be called directly.
     */
    public GUIMOIDStateListener(String attribute, MOID moidFilter, int type, 
            Env overlayMap, Env tooltipMap, String labelLayout, boolean refreshMatching, Env condition) {
        this.attribute = attribute;
        this.moidFilter = moidFilter;
        this.type = type;
        this.overlayMap = overlayMap;
        this.tooltipMap = tooltipMap;
        this.labelLayout = labelLayout;
        this.condition = condition;
        NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
        if (handler != null) {
            if (log.isDebugEnabled()) { log.debug("Subscribing to avc events for state changes."); }
            AVCFilter filter = new AVCFilter(moidFilter, attribute, true);            
            handler.addNotificationListener(this, filter, null);
        } else {
            log.error("Failed subscription to avc events for state changes.");
        }
        if (refreshMatching) {
            refreshAllMatching();
        }
    }

    /**
     * Handles each notification in list order with the same handback.
     */
    public void handleNotifications(List<Notification> notifications, Object handback) {
        Iterator<Notification> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            Notification notification = iterator.next();
            handleNotification(notification, handback);
        }
    }

    /**
     * Casts every notification to AVCNotification and takes its source as the changed MOID;
     * notifications without a source or without the watched attribute are ignored.
     */
    public void handleNotification(Notification notification, Object handback) {
        AVCNotification avc = (AVCNotification)notification;
        MOID moid = (MOID)notification.getSource();
        if (moid != null) {
            AttributeList alist = avc.getAttributeList();
            Attribute attr = alist.getAttribute(attribute);
            if (attr != null) {
                // A value carried in the notification is rendered directly, while a null value
                // makes the public refreshState read the current value from the object; both start
                // a new sequence, so the tooltip is replaced, not appended.
                if (attr.getValue() != null) {
                    String strVal = convert(attr.getValue());
                    if (log.isDebugEnabled()) {
                        log.debug("State change: " + moid + " " + attribute + "=" + strVal);
                    }
                    refreshState(moid, strVal, true);
                }
                else {
                    if (log.isDebugEnabled()) {
                        log.debug("State change: " + moid);
                    }
                    refreshState(moid, true);
                }
            }
        }
    }

    /**
     * Queries all objects matching the filter and refreshes each one as the first in its sequence.
     */
    private void refreshAllMatching() {
        if (moidFilter != null) {
            // Resolve local resource id if not filtered
            if (moidFilter.getResourceId() == null) {
                MOID currentNe = (MOID)Env.getInstance().getObject("EQUIPMENT.MOID");
                if (currentNe != null) {
                    OID oid = moidFilter.getObjectId();
                    moidFilter = new MOID(moidFilter.getClassname(), oid == null ? null : oid.getId(), currentNe.getResourceId());
                }
            }
        }
        // A null result from queryMBeans refreshes nothing.
        MOIDList list = MgtUtil.getInstance().getMgtService().queryMBeans(moidFilter);
        if (list != null) {
            Iterator<MOID> iterator = list.iterator();
            while (iterator.hasNext()) {
                MOID moid = iterator.next();
                refreshState(moid, true);
            }
        }
    }

    /**
     * Builds the key used for map lookups and labels: a MOID gives its object id text or the
     * literal "null"; an AxxEnum gives its label in label mode and otherwise "v" plus its number;
     * an Integer gives "v" plus its value (7 becomes "v7"); anything else gives toString. Null
     * stays null.
     */
    private String convert(Object val) {
        String strVal = null;
        if (val != null) {
            if (val instanceof MOID) {
                MOID moid = (MOID)val;
                if (moid.getObjectId() == null) {
                    strVal = "null";
                }
                else {
                    strVal = moid.getObjectId().toString();
                }
            }
            else if (val instanceof AxxEnum) {
                if (type == TYPE_LABEL) {   
                    strVal = ((AxxEnum)val).getLabel();
                }
                else {
                    strVal ="v" + ((AxxEnum)val).value();
                }
            }
            else if(val instanceof Integer) {
                strVal ="v" + (((Integer)val).intValue());
            }
            else {
                strVal = val.toString();
            }
        }
        return strVal;                                                                                 
    }

    /**
     * Event on a specific MOID.
     * @param moid
     */
    public void refreshState(MOID moid, boolean firstInSequence) {
        // A null value changes nothing, and the not-available value only clears the tooltip when
        // firstInSequence is true. Lost communication and a missing object are logged at debug
        // level, other failures at error level, and none are rethrown.
        try {
            Object val = MgtUtil.getInstance().getAttribute(moid, attribute);
            if (val != null) {
                String strVal = convert(val);
                if (!NA_VAL.equals(strVal)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Refresh state: " + moid + " " + attribute + "=" + strVal);
                    }                
                    refreshState(moid, strVal, firstInSequence);
                }
                /* Value not available...clear tooltip */                
                else if (firstInSequence) {
                    GUIMOID guiMoid = GUIMOID.getInstance(moid);
                    guiMoid.setToolTip(null);
                }
            }
        }
        catch (CommunicationException ce) {
            log.debug("No comminication to equipment", ce);
        }
        catch (InstanceNotFoundException infe) {
            if (log.isDebugEnabled()) {
                log.debug("The mo " + moid + " was not found", infe);
            }
        }
        catch (Exception e) {
            log.error("Unable to refresh state!", e);
        }
    }    

    /**
     * Event triggered.
     * @param moid
     * @param val
     */
    private void refreshState(MOID moid, String val, boolean firstInSequence) {
        // lblCopy starts as the configured layout, so a condition can swap the label for this call
        // only without changing labelLayout.
        String lblCopy = labelLayout;
        if (condition != null) {
            String equalsTest = condition.getString("equals");
            // '%' marks context placeholders, which are resolved against this MOID before the
            // comparison.
            if (equalsTest.indexOf('%') > -1) {
                MOIDContext mc = new MOIDContext(moid);
                equalsTest = CommandManager.resolveContext(equalsTest, mc);
            }
            // On an exact match, an "attribute" key makes the value of that other attribute
            // replace val and selects the condition label; a null value for that attribute leaves
            // both unchanged. Without an "attribute" key only the label is swapped.
            if (equalsTest.equals(val)) {
                try {
                    String attName = condition.getString("attribute");
                    if (attName != null) {
                        Object attValue = MgtUtil.getInstance().getAttribute(moid, attName);
                        if (attValue != null) {
                            // Get Value for correct attribute
                            val = convert(attValue);
                            if (log.isDebugEnabled()) { log.debug("Refresh state: " + moid + " " + val); }
                            lblCopy = condition.getString("label", null);
                        }
                    } else {
                        // Just Show Label
                        lblCopy = condition.getString("label", null);
                    }           
                }
                catch (CommunicationException ce) {
                    // A failed lookup keeps the original val and lblCopy, and rendering still
                    // continues below.
                    log.debug("No comminication to equipment", ce);
                }
                catch (Exception e) {
                    log.error("Unable to refresh state!", e);
                }
            }
        }
        GUIMOID guiMoid = GUIMOID.getInstance(moid);
        // Clear tooltip on missing mapping
        if (tooltipMap == null && firstInSequence) {
            guiMoid.setToolTip(null);
        }
        if (tooltipMap != null) {
            String newTip = null;
            boolean multiline = false;            
            // The first event of a sequence replaces the tooltip; a missing mapping then clears
            // it.
            if (firstInSequence) {
                newTip = tooltipMap.getString(val);
            }
            else { // Additional
                // Later events append their tip to the existing one with a padded HTML break:
                // existing "A" plus "B" gives "<html>&nbsp;A&nbsp;<br>&nbsp;B&nbsp;</html>". A
                // missing tip leaves the existing one as it is.
                StringBuilder tipBuilder = new StringBuilder();
                String existingTip = guiMoid.getToolTip();
                String thisTip = tooltipMap.getString(val);
                if (existingTip != null) {
                    tipBuilder.append(existingTip);
                }
                if (thisTip != null) {
                    if (tipBuilder.length() > 0) {
                        tipBuilder.append("&nbsp;<br>&nbsp;");
                        multiline = true;
                    }
                    tipBuilder.append(thisTip);
                }
                if (tipBuilder.length() > 0) {
                    newTip = tipBuilder.toString();
                }
            }
            // Only tips joined from several parts are wrapped in HTML so that Swing renders the
            // line break; a single tip stays plain text.
            if(newTip != null && multiline){
                newTip="<html>&nbsp;"+newTip+"&nbsp;</html>";
            }

            guiMoid.setToolTip(newTip);
        }
        // Without a layout, value "Up" gives the label " - Up"; layout "State: $" gives "State:
        // Up"; a layout without '$' gives an empty label.
        if (type == TYPE_LABEL) {
            String str = "";
            if (lblCopy == null) {
                str = " - " + val;
            }
            else {
                int idx = lblCopy.indexOf("$");
                if (idx != -1) {
                    str = lblCopy.substring(0,idx) + val + lblCopy.substring(idx+1);
                }
            }            
            guiMoid.setStateLabel(str);
            GUIMOIDContainer.getInstance().fireUpdate(guiMoid);
        }
        else {
            // Falls back to the "default" entry; with neither, only a warning is logged, unless
            // the value is the not-available one.
            Object overlay = overlayMap.getObject(val);
            if (overlay == null) {
                overlay = overlayMap.getObject("default");
            }
            if (overlay != null) {
                ImageIcon icon = null;
                // In icon mode the entry is a resource name. "disable" disables the GUIMOID and
                // keeps its icon; any other non-empty name sets that image if it loads. Every
                // other case ends with the GUIMOID enabled.
                if (type == TYPE_ICON) {
                    boolean enabled = true;
                    // Just show plain icon
                    String text = overlay.toString();
                    if(text.length() > 0){
                        if(text.equals("disable")){ enabled=false; }
                        else {
                            icon = ResourceService.getInstance().getImage((String)overlay);
                        }
                        if (icon != null) {
                            guiMoid.setIcon(icon);
                        }
                    }

                    guiMoid.setEnabled(enabled);
                }
                else {
                    // Overlay mode uses a cached ImageIcon directly, or loads "overlay/" plus the
                    // entry text and writes the result back under this value; a failed load stores
                    // Integer -1 instead, and the null icon is still passed to setOverlayIcon.
                    if (overlay instanceof ImageIcon) {
                        icon = (ImageIcon)overlay;
                    }
                    else {
                        String text = overlay.toString();
                        if (text.length() > 0) {
                            icon = ResourceService.getInstance().getImage("overlay/" + text);
                            if (icon == null) {
                                // Invalidate cache entry
                                overlayMap.setObject(val, new Integer(-1));
                            }
                            else {
                                // Cache icon
                                overlayMap.setObject(val, icon);
                            }
                        }
                    }
                    guiMoid.setOverlayIcon(icon, type);
                }
                // Runs after either icon path, but not when no overlay entry was found.
                GUIMOIDContainer.getInstance().fireUpdate(guiMoid);
            }
            else if (!NA_VAL.equals(val)) {
                // Log missing overlay
                log.warn("Missing overlay icon mapping for state: " + val);
            }                
        }
    }

    /**
     * Call when the listener is discarded so no further notifications reach it.
     */
    public void cleanUp() {
        NotificationHandler handler = MgtUtil.getInstance().getNotificationHandler();
        if (handler != null) {
            handler.removeNotificationListener(this);
        }
    }

    /**
     * MOID filter.
     * @return
     */
    public MOID getMOID() {
        return moidFilter;
    }

    /**
     * Listener type
     * @return
     */
    public int getListenerType() {
        return type;
    }
}
