/*
 * Holds the attributes of one workflow for a single NE in a map, in insertion order, and ties them
 * to a management server. setNeMoid must be called before setManagementServer, because
 * setManagementServer runs initAttributes, which reads the NE MOID and the server. set() stores a
 * value, marks the attribute dirty and passes the change down the attribute's chain of set
 * listeners. commit() walks the dirty committable attributes in map order and reports progress to
 * a feedback object; abort() can stop it between attributes. Model listeners are called only
 * through set with triggerNotif, and NE labels and the constraint container id are cached.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.ICallback;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.util.Duration;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.im.common.feedback.StatusFeedbackBridge;
import no.dravivio.im.common.wfm.SetListener;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.im.common.wfm.WFTable;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

import org.apache.commons.collections.FastArrayList;

/**
 * Subclasses add their own attributes through add, addAllAttributes and addAllTables, and may
 * override initAttributes.
 */
public abstract class WFModel implements ICleanUp {

    /** Common date (and time) format instance */
    protected static final SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Common workflow logger. */
    public static Logger log = Logger.getLogger();

    public final static String FEATURE_OSI = "osi";

    /**
     * ICallback model listeners. addModelListener keeps out duplicates, and fireModelChanged walks
     * this list while holding its lock.
     */
    private List listeners = new ArrayList();

    /**
     * Keyed by attribute name, or by "context.name" for committable attributes that have a
     * context. A LinkedHashMap keeps insertion order, so getAttributeIds, commit and the
     * modified-groups map follow the order of add calls; addToEnd relies on this to move an entry
     * last.
     */
    private Map attMap = new LinkedHashMap();

    /**
     * Must be set before setManagementServer, since initAttributes, getResourceId and
     * isFeatureEnabled dereference it.
     */
    private MOID neMoid = null;

    /**
     * Cleared at the start of each commit and set by abort(); the commit loop checks it before
     * each attribute.
     */
    private boolean abortCommit = false;

    protected ManagementServer server = null;

    /**
     * Set only when commit hits an unexpected exception; an attribute whose commit just returns
     * false does not set it.
     */
    private Exception commitException = null;

    /**
     * Internal cache of labels found with NE management server.
     */
    private Map labelCache = new HashMap();

    /**
     * Enables / disables setting attribute linking. Default is enabled, but
     * may be configured according to the need.
     */
    private boolean attributeChaining = true;

    /**
     * Filled lazily by getContraintContainerId and kept after that; it stays null while no NE MOID
     * is set.
     */
    private ContId containerId = null;

    /**
     * Exposes the model's own dirty state as an attribute named "MODIFIED", added by
     * initAttributes.
     */
    private class ModificationAttribute extends ModelAttribute {
    	WFModel mdl;
    	
        public ModificationAttribute(WFModel model) {
            super("MODIFIED");
            mdl = model;
        }

        /**
         * Computed on every read, so it tracks isModified() instead of holding a stored value.
         */
        public Object getValue() {
            return new Boolean(mdl.isModified());
        }
    }
    
    /**
     * Returns an empty array. Being static, it can only be hidden by a subclass, not overridden.
     */
    public static String [] getNeTypes() {
    	return new String[0];
    }

    /**
     * Returns a list of the actual attributes found in the given list argument.
     * 
     * @param list
     *            a list of Committable attributes
     * @return list of actual attributes (not table views)
     */
    public List getAttributes(List list) {
        // Every element must be a Committable, or the cast throws ClassCastException. Order is
        // kept; for [a, tableView, b] the result is [a, b].
        List res = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Committable att = (Committable) iter.next();
            if (!(att instanceof TableView)) {
                res.add(att);
            }
        }
        return res;
    }

    /**
     * Returns a list of the table views found in the given list argument.
     * 
     * @param list
     *            a list of Committable attributes
     * @return list of table view attributes
     */
    public List getTableAttributes(List list) {
        // Complement of getAttributes. For [a, tableView, b] the result is [tableView].
        List res = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Committable att = (Committable) iter.next();
            if (att instanceof TableView) {
                res.add(att);
            }
        }
        return res;
    }

    /**
     * Traverses all modifieable attributes and collects them in groups. This
     * method is typically used in a transaction context where all attributes
     * are part of the same transaction.
     * 
     * @return a map of activity group names as keys and list of attributes as
     *         values
     */
    public Map getModifiedAttributeGroups() {
        // Groups keep the order in which each group name is first met among the dirty attributes.
        // For dirty attributes in groups X, Y, X the result is {X=[1st, 3rd], Y=[2nd]}. A null
        // group name becomes a null key.
        Map groups = new LinkedHashMap();
        List imAtts = getAllModifiedAttributes();

        for (Iterator iter = imAtts.iterator(); iter.hasNext();) {
            Committable att = (Committable) iter.next();
            String group = att.getActivityGroup();
            List list = (List) groups.get(group);
            if (list == null) {
                list = new ArrayList();
                groups.put(group, list);
            }
            list.add(att);
        }
        return groups;
    }

    public RID getResourceId() {
        // Throws NullPointerException if setNeMoid has not been called.
        return neMoid.getResourceId();
    }

    public void setManagementServer(ManagementServer server) {
        // The server is stored before initAttributes runs, since initAttributes reads it and add
        // hands it to each attribute it registers.
        this.server = server;
        try {
            initAttributes();
        } catch (Exception e) {
            // Any failure, including one from the server lookup of the equipment type, is rethrown
            // as an unchecked ApplicationException with code 2.
            throw new ApplicationException(2,
                "Could not initialize the Information Model", e);
        }
    }

    public ManagementServer getManagementServer() {
        return this.server;
    }

    public void cleanUp() {
        // Each attribute is cleaned up before the map is cleared. The label cache is cleared under
        // the same lock that getLabel uses.
        Map atts = getAllAttributes();
        for (Iterator it = atts.values().iterator(); it.hasNext();) {
            ModelAttribute att = (ModelAttribute) it.next();
            att.cleanUp();
        }
        attMap.clear();
        synchronized (this) {
            this.labelCache.clear();
        }
        listeners.clear();
    }

    protected Map getAllAttributes() {
        return attMap;
    }

    public List getAttributeIds() {
        Map m = this.getAllAttributes();
        // Returns a new list of copied key strings, so callers can change it without touching the
        // attribute map.
        List rc = new FastArrayList();
        for (Iterator iter = m.keySet().iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            rc.add(new String(id));
        }
        return rc;
    }

    /**
     * Commit straight to NE and any other server. Bridges the multi status
     * feedback interface to allow progress and error feedback.
     * 
     * @param mfb
     *            progress monitor
     * @return <code>true</code> if successfully executed
     */
    public boolean commit(IMultiStatusFeedback mfb) {
        // Adapts the multi-status feedback to the single IStatusFeedback interface and delegates
        // to the other commit.
        return commit(new StatusFeedbackBridge(mfb));
    }

    /**
     * Commit straight to NE and any other server.
     * 
     * @param fb
     *            progress monitor
     * @return <code>true</code> if successfully executed
     */
    public boolean commit(IStatusFeedback fb) {

        // Counts failed attributes, a user abort and a fatal exception; the method returns true
        // only when it stays zero.
        int errorCount = 0;
        try {

            // Fetched once at the start, so attributes made dirty during the commit wait for the
            // next call.
            List atts = getAllModifiedAttributes();

            int maxProgSteps = atts.size();
            int count = 0;

            if (atts.size() == 0) {
                fb.setStatusText("\nNo modifications executed.");
            } else {
                fb.setStatusText("Committing all modifications at "
                                 + dateFormat.format(new Date()) + "...\n");
            }

            long start = System.currentTimeMillis();
            // Reset here, so an abort() made before commit starts has no effect on it.
            this.abortCommit = false;
            for (Iterator it = atts.iterator(); it.hasNext();) {
                Committable att = (Committable) it.next();
                // Checked before each attribute, not during one. Attributes already committed stay
                // committed and cleared, and the abort counts as one error.
                if (abortCommit) {
                    fb.setStatusText("Commit aborted by user!");
                    errorCount++;
                    break;
                }

                // Only a successful attribute is cleared; a failed one stays dirty and is picked
                // up again by the next commit.
                if (att.commit(fb)) {
                    att.clear();
                } else {
                    errorCount++;
                    fb.setStatusText("FAILED");
                }

                count++;
                // Truncated percentage. With 3 attributes the progress goes 33, 66, 100. The loop
                // does not run on an empty list, so there is no division by zero.
                int prog = (int) ((double) count / (double) maxProgSteps * 100);
                fb.setStatusProgress(prog);
            }

            // After an abort the final 100% and the summary are skipped. With an empty list,
            // progress is set to 100 and neither summary line is written.
            if (!this.abortCommit) {
                fb.setStatusProgress(100);
                if ((errorCount == 0) && (atts.size() > 0)) {
                    long end = System.currentTimeMillis();
                    fb.setStatusText("\nCommit successfully executed in "
                                     + new Duration(end - start).toString());
                } else if (errorCount > 0) {
                    fb.setStatusText("\nCommit executed. There were "
                                     + errorCount + " errors.");
                }
            }
        } catch (Exception t) {
            // An exception from any attribute's commit ends the loop. It is logged, shown to the
            // user and kept for getCommitException.
            errorCount++;
            String msg = "Fatal error during commit. Please see log for details.";
            log.error(msg, t);
            fb.setStatusText(msg);
            this.setCommitException(t);
        }

        return errorCount == 0;
    }

    /**
     * Only committable attributes are cleared; plain ones such as "NE" and "NETYPE" are left as
     * they are.
     */
    public void clear() {
        Map atts = getAllAttributes();
        for (Iterator iter = atts.values().iterator(); iter.hasNext();) {
            ModelAttribute att = (ModelAttribute) iter.next();
            if (att instanceof Committable) {
                att.clear();
            }
        }
    }

    public void abort() {
        this.abortCommit = true;
    }

    /**
     * Dirty committable attributes in map insertion order; commit and getModifiedAttributeGroups
     * both rely on this order.
     */
    protected List getAllModifiedAttributes() {

        List res = new ArrayList();
        Map atts = getAllAttributes();

        for (Iterator it = atts.values().iterator(); it.hasNext();) {
            ModelAttribute att = (ModelAttribute) it.next();
            if (att instanceof Committable && att.isDirty()) {
                res.add(att);
            }
        }

        return res;
    }

    public boolean isModified() {

        boolean rc = false;
        Map atts = getAllAttributes();

        // The loop condition stops at the first dirty committable attribute.
        for (Iterator it = atts.values().iterator(); it.hasNext() && !rc;) {
            ModelAttribute att = (ModelAttribute) it.next();
            if (att instanceof Committable && att.isDirty()) {
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Registers the "NE" attribute with no value, "NETYPE" holding the server's equipment type for
     * the NE resource, and "MODIFIED". It needs both the server and the NE MOID set.
     */
    protected void initAttributes() throws MBeanException {

        add(new ModelAttribute("NE"));

        ManagementServer server = this.getManagementServer();
        MOID ne = getNeMoid();

        String eqType = server.getEquipmentType(ne.getResourceId());

        this.add(new ModelAttribute("NETYPE", eqType));
        this.add(new ModificationAttribute(this));
    }

    /**
     * Binds the attribute to this model and server before storing it. Putting to an existing key
     * replaces the value but keeps the old position in the map.
     */
    public void add(ModelAttribute att) {

        att.setModel(this);
        att.setManagementServer(getManagementServer());
        if (att instanceof Committable) {
            Committable imAtt = (Committable) att;
            if (imAtt.hasContext()) {
                Object context = imAtt.getContext();
                String name = context.toString() + "." + att.getName();
                // The key becomes context.toString() + "." + name, so getAttribute, set and
                // removeAttribute must use this full key.
                attMap.put(name, att);
            } else {
                attMap.put(att.getName(), att);
            }
        } else {
            attMap.put(att.getName(), att);
        }

    }

    public Object removeAttribute(String name) {
        return this.attMap.remove(name);
    }

    /**
     * Builds one attribute per root by reflection. attClazz must have a public (String, Object,
     * String, MOID, String) constructor and produce a Committable. contexts[i] pairs with
     * roots[i]. A failure for one root is logged and skipped, so the returned list can be shorter
     * than roots.
     */
    public List addAllAttributes(String name, Object[] contexts, String group,
                                 MOID[] roots, String imAttPath, Class attClazz) {

        List rc = new ArrayList();
        for (int i = 0; i < roots.length; i++) {
            try {
                Class[] argsClass = new Class[] {
                    String.class, Object.class, String.class, MOID.class,
                    String.class
                };
                Object[] args = new Object[] {
                    name, contexts[i], group, roots[i], imAttPath
                };
                Constructor constructor = attClazz
                    .getConstructor(argsClass);
                Committable att = (Committable) constructor.newInstance(args);
                this.add(att);
                rc.add(att);
            } catch (Exception e) {
                log.error("Could not instantiate attribute class", e);
            }
        }

        return rc;
    }

    /**
     * Same pattern as addAllAttributes for tables. The constructor takes (String, Object, String,
     * MOID, String, String[], String) and must produce an IMTable. The tables are added but not
     * returned, and a failure for one root is logged and skipped.
     */
    public void addAllTables(String name, Object[] contexts, String group,
                             MOID[] roots, String imAttPath, String[] columns,
                             String moidClass, Class tableClass) {
        for (int i = 0; i < roots.length; i++) {
            try {
                Class[] argsClass = new Class[] {
                    String.class, Object.class, String.class, MOID.class,
                    String.class, String[].class, String.class
                };
                Object[] args = new Object[] {
                    name, contexts[i], group, roots[i], imAttPath, columns,
                    moidClass
                };
                Constructor constructor = tableClass
                    .getConstructor(argsClass);
                IMTable att = (IMTable) constructor.newInstance(args);
                // The transformer is an inner-class instance bound to this table, and it is set
                // before the table is registered.
                att.setTransformer(att.new MoAttributeListTransformer());
                this.add(att);
            } catch (Exception e) {
                log.error("Could not instantiate table class", e);
            }
        }
    }

    /**
     * Removing first makes the re-added attribute last in the LinkedHashMap; a plain put would
     * keep the old position.
     */
    public void addToEnd(ModelAttribute att) {
        if (this.attMap.containsKey(att.getName())) {
            this.attMap.remove(att.getName());
        }
        this.add(att);
    }

    /**
     * The row is bound to the model and server before createAttribute, so the attribute it builds
     * sees them.
     */
    public void add(IMTableRow row, String name, String group, String imName) {
        row.setModel(this);
        row.setManagementServer(getManagementServer());
        this.add(row.createAttribute(name, group, imName));
    }

    /**
     * Row variant of addToEnd. An existing entry under the same name is removed so that the new
     * attribute goes last.
     */
    public void addToEnd(IMTableRow row, String name, String group,
                         String imName) {
        row.setModel(this);
        row.setManagementServer(getManagementServer());
        ModelAttribute att = row.createAttribute(name, group, imName);
        if (this.attMap.containsKey(att.getName())) {
            this.attMap.remove(att.getName());
        }
        this.add(att);
    }

    public boolean isFeatureEnabled(String featureKey) {
        // force a fresh feature query before checking
        MOID neMoid = this.getNeMoid();
        // The true argument forces the server to fetch the features again, so isEnabled does not
        // answer from stale data. Needs the server set.
        this.server.getFeatures(neMoid, true);
        return this.server.isEnabled(this.getNeMoid(), featureKey);
    }

    public MOID getNeMoid() {
        return this.neMoid;
    }

    /**
     * Returns null until initAttributes has added "NETYPE".
     */
    public String getNEType() {
        String neType = null;
        ModelAttribute att = this.getAttribute("NETYPE");
        if (att != null) {
            neType = (String) att.getValue();
        }
        return neType;
    }

    public void setNeMoid(MOID moid) {
        this.neMoid = moid;
    }

    public ModelAttribute getAttribute(String id) {
        return (ModelAttribute) this.attMap.get(id);
    }

    public Object getValue(String id) {
        ModelAttribute att = getAttribute(id);
        if (null != att) {
            return att.getValue();
        }
        return null;
    }

    /**
     * Throws ClassCastException if the stored value is not a String; a missing attribute gives
     * null.
     */
    public String getStringValue(String id) {
        return (String) getValue(id);
    }

    public boolean getBooleanValue(String id) {
        // A missing attribute or a null value throws NullPointerException; any value other than
        // Boolean.TRUE gives false.
        return getValue(id).equals(Boolean.TRUE);
    }

    public AxxEnum getEnumValue(String id) {
        return (AxxEnum) getValue(id);
    }

    public void set(String id, Object value) {

        // The id is the full map key, including any "context." prefix.
        ModelAttribute att = (ModelAttribute) this.attMap.get(id);
        if (att == null) {
            throw new ApplicationException("Attribute with id=" + id
                                           + " does not exists in the workflow model");
        }
        try {
            // The attribute is marked dirty only after setValue succeeds, so a rejected value
            // leaves the dirty flag unchanged.
            att.setValue(value);
            att.setDirty(true);
        } catch (Exception e) {
            String msg = "Error while setting attribute "
                         + id
                         + " with value '"
                         + ((value == null) ? "null" : value.toString())
                         + "' in the model";
            throw new ApplicationException(msg, e);
        }

        try {
            // The attribute itself is the root of the listener chain. If a listener fails, the new
            // value is already stored and dirty.
            this.notifySetListeners(att, id, value);
        } catch (Exception e) {
            String msg = "Error while notifying change listeners for attribute "
                         + id
                         + " with value '"
                         + ((value == null) ? "null" : value.toString())
                         + "' in the model";
            throw new ApplicationException(msg, e);
        }
    }

    private void notifySetListeners(SetListener setListener, String id,
                                    Object value) {

        // Nothing is called when attribute chaining is disabled. Otherwise it goes depth first:
        // each listener handles the set, then its own listeners follow. A listener reached by two
        // paths is called once per path.
        if (setListener != null && this.attributeChaining) {
            List changeListeners = setListener.getSetListeners();
            if (changeListeners != null) {
                for (Iterator it = changeListeners.iterator(); it.hasNext();) {
                    SetListener listener = (SetListener) it.next();
                    if (listener != null) {
                        listener.handleSet(id, value);
                        this.notifySetListeners(listener, id, value);
                    }
                }
            }
        }
    }

    /**
     * Model listeners fire only after set succeeds; if set throws, no notification is sent.
     */
    public void set(String id, Object value, boolean triggerNotif) {

        set(id, value);

        if (triggerNotif) {
            this.fireModelChanged(id);
        }
    }

    public void addModelListener(ICallback callback) {
        // Duplicates are detected with equals, so a listener registered twice is called once.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeModelListener(ICallback callback) {
        listeners.remove(callback);
    }

    protected void fireModelChanged(String attId) {
        synchronized (listeners) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ICallback l = (ICallback) it.next();
                try {
                    // A failing listener is logged, and the remaining listeners are still called.
                    l.call(attId);
                } catch (Exception e) {
                    log.warn("Failed to notify listener of model change: " + l,
                             e);
                }
            }
        }
    }

    public MOID create(String id, Object value) {

        MOID moid = null;

        ModelAttribute att = getAttribute(id);
        // Works only on WFTable attributes, and the value must be an AttributeList; otherwise the
        // method logs and returns null.
        if (att instanceof WFTable) {
            WFTable table = (WFTable) att;
            moid = table.addRow((AttributeList) value);
        } else {
            log.warn("Could not create attribute " + id);
        }

        return moid;

    }

    public void delete(String id, Object value) {

        ModelAttribute att = getAttribute(id);
        if (att instanceof WFTable) {
            WFTable table = (WFTable) att;
            // The value must be the MOID of the row to remove.
            table.deleteRow((MOID) value);
        } else {
            log.warn("Could not delete attribute");
        }
    }

    public boolean isAttributeSet(String id) {
        ModelAttribute att = (ModelAttribute) this.attMap.get(id);
        if (att != null) {
            // True only when the attribute exists and is dirty.
            if (att.isDirty()) {
                return true;
            }
        }

        return false;
    }

    public void reset() {
        // Unlike cleanUp, this drops the attributes without calling cleanUp on them and keeps the
        // listeners and the label cache.
        this.attMap.clear();
    }

    public void clearCommitExceptions() {
        this.commitException = null;
    }

    public boolean hasCommitExceptions() {
        return this.commitException != null;
    }

    public Exception getCommitException() {
        return this.commitException;
    }

    public void setCommitException(Exception t) {
        this.commitException = t;
    }

    /**
     * Generic method to create a dynamic enum constraint where specific values
     * may be filtered out.
     * 
     * @param orgEnum
     *            original enum (from NE)
     * @param excludeFilter
     *            the value id(s) to exclude
     * @return a resource dependent, reduced constraint
     */
    public AxxEnum createReducedEnum(AxxEnum orgEnum, int[] excludeFilter,
                                     int defValue) {

        // Builds a new enum with defValue whose dynamic constraint copies the original's values,
        // labels and descriptions in order, minus those in excludeFilter. With values 1, 2, 3 and
        // filter {2}, the result offers 1 and 3. The new constraint id is "wfm:" plus the original
        // id.
        AxxEnum en = new AxxEnum(defValue);

        AxxEnumConstraint orgConstr = (AxxEnumConstraint) orgEnum
            .getConstraint();
        AxxEnumConstraint newConstr = new AxxEnumConstraint("wfm:"
                                                            + orgConstr.getConstraintId());
        AxxEnum valueSet[] = orgConstr.getAxxValueSet();

        for (int i = 0; i < valueSet.length; i++) {
            AxxEnum tmpEnum = valueSet[i];
            int tmpValue = tmpEnum.value();
            boolean exclude = false;
            for (int j = 0; j < excludeFilter.length; j++) {
                if (excludeFilter[j] == tmpValue) {
                    exclude = true;
                    break;
                }
            }
            if (!exclude) {
                newConstr.addValue(tmpValue, tmpEnum.getLabel(), tmpEnum
                    .getDescription());
            }
        }
        en.setDynamicConstraint(newConstr);

        return en;
    }

    /**
     * Returns the label (descriptive name) associated with the NE MOID. If this
     * model is working on a managed resource, the NE label may be obtained by
     * providing the NE MOID.
     * <p>
     * Implemented with an internal cache. For many operations the label is used
     * to provide user feedback.
     * 
     * @return the NE label, or <code>null</code> if no label is found
     */
    public synchronized String getLabel(MOID moid) {
        // Cached per MOID under this object's lock. A null result is stored, but a null read
        // triggers a new lookup, so misses are queried again on every call.
        String label = (String) labelCache.get(moid);
        if (label == null) {
            label = IMUtil.getInstance().getLabel(moid);
            this.labelCache.put(moid, label);
        }
        return label;
    }

    public synchronized boolean isAttributeChainingEnabled() {
        return this.attributeChaining;
    }

    public synchronized void setAttributeChainingEnabled(
                                                         boolean attributeChaining) {
        // Also switches clearable listeners on every attribute present now; attributes added later
        // are not changed by this call.
        this.attributeChaining = attributeChaining;
        Map atts = this.getAllAttributes();
        for (Iterator it = atts.values().iterator(); it.hasNext();) {
            ModelAttribute att = (ModelAttribute) it.next();
            att.setClearableListenersEnabled(attributeChaining);
        }
    }

    /**
     * Convenience attribute for attributes that only returns an id set;
     */
    protected class IdAttribute extends ModelAttribute {

        /**
         * Returns the given array itself as the value.
         */
        String[] ids = null;

        public IdAttribute(String name, String[] ids) {
            super(name);
            this.ids = ids;
        }

        public Object getValue() {
            return this.ids;
        }
    }

    /**
     * Looks up the MBeanContainer service and uses the constraint repository id of the NE's
     * managed resource. The value is computed once, so a later setNeMoid does not change it.
     */
    public ContId getContraintContainerId() {
        if (this.containerId == null) {
            final MOID moid = this.getNeMoid();

            if (moid != null) {
                MBeanContainer c = (MBeanContainer) ServiceLocator.getInstance()
                    .lookup("MBeanContainer", false);

                ManagedResource mr = c.getMResource(moid.getResourceId());
                this.containerId = new ContId (mr.getConstraintRepository().getId().getId());
            }
        }

        return this.containerId;
    }

    /**
     * Does no set-up; the NE MOID and the server are supplied afterwards through their setters.
     */
    public WFModel () throws MBeanException {
    }
    
    
}
