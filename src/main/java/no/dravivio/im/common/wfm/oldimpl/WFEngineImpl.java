/*
 * Runs one workflow session: the constructor loads a workflow definition from configuration and
 * keeps a private clone of its process, and a model of attributes is attached later through
 * setModel or when an "NE" value is set. Every set, create, delete or model callback ends in
 * workflowChanged. That method walks the process from its first activity, picks one outgoing
 * transition per step by testing conditions against model attribute values, sets the activity
 * states, and compares the resulting path with the cached activity array. Each difference is
 * posted to a single WorkflowListener through a shared static pool. Commit and rollback delegate
 * to the model and then recompute states, and cleanUp is held back until a commit or rollback in
 * progress has finished. Subclasses supply the process definition name, the supported model
 * classes and, optionally, validation handlers and NE configuration.
 */
package no.dravivio.im.common.wfm.oldimpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.dravivio.common.ICallback;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.thread.AxxThread;
import no.dravivio.common.thread.ThreadPool;
import no.dravivio.common.util.Duration;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.xml.XmlUtil;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.im.common.wfm.Activity;
import no.dravivio.im.common.wfm.CommitFailedException;
import no.dravivio.im.common.wfm.TableView;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.im.common.wfm.WorkflowListener;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract engine serving both as the WFEngine front end and as an ICallback; setModel registers
 * the engine on the model, and call(Object) is where a callback triggers a full recalculation.
 */
public abstract class WFEngineImpl implements WFEngine, ICallback {
    public static Logger log = Logger.getLogger();

    /**
     * One static pool shared by every engine instance; listener notifications are handed to it
     * through invokeLater instead of running on the thread that changed the workflow.
     */
    private static final ThreadPool callBackThreadPool = new ThreadPool("WFEngine", 1, true);

    private Process process = null;

    private WFModel model = null;

    private WorkflowListener wfListener = null;

    /**
     * Starts as "None" and is replaced by setCurrentActivity; setNE and set use it to find which
     * activities come after the user's position.
     */
    private String currentActivityId = "None";

    /**
     * Replaced in the constructor by the creation time in milliseconds, rendered as a decimal
     * string.
     */
    private String sessionId = "NA";

    /**
     * Cached path of activity snapshots. It stays null until getActivities first builds it, and
     * while it is null computeWorkflowChange posts nothing. getLastActivity, commit and the "after
     * activity" helpers index into it, so they need getActivities to have run first.
     */
    private Activity[] currentWf = null;

    /**
     * Set by rollBack and cleared by the rollback thread; cleanUp reads it to decide whether
     * releasing the model must wait.
     */
    private boolean isRollbackInProgress = false;

    private boolean commitInProgress = false;

    private boolean cleanupInvoked = false;

    /**
     * Handlers are searched in registration order by getValidationHandler, and the first one that
     * accepts an activity id is used.
     */
    private List validationHandlers = new ArrayList();

    /**
     * PropertyChange listeners for set(context, id, value). The list is created on the first add,
     * and cleanUp clears and drops it.
     */
    private ArrayList listeners;

    /**
     * onCreate runs inside the constructor, so subclass overrides it reaches
     * (getProcessDefinitionName, registerActivityValidationHandlers) execute before the subclass's
     * own field initializers have run.
     */
    public WFEngineImpl() {
        onCreate();
        sessionId = "" + System.currentTimeMillis();
    }

    /**
     * Loads the workflow definition and registers the validation handlers
     */
    private void onCreate() {
        // loadWorkflow returns a clone, so the states this engine later sets on activities stay
        // out of the configured definition.
        Workflow w = loadWorkflow();
        setProcess(w.getProcess());
        registerActivityValidationHandlers();
    }

    /**
     * The handler receives whatever model is current at registration; during construction that is
     * normally still null, and a later setModel does not re-bind handlers already added.
     */
    protected void addActivityValidationHandler(AbstractValidateHandler hdl) {
        hdl.setModel(getModel());
        validationHandlers.add(hdl);
    }

    /**
     * Empty hook called once from the constructor; subclasses call addActivityValidationHandler
     * here.
     */
    protected void registerActivityValidationHandlers() {

    }

    /**
     * Post the updated workflow state as an update to the listeners (e.g. ui)
     *
     * @param state
     */
    protected void postWorkflowState(final String state) {
        // wfListener is read when the task runs, not when it is queued. Any exception it throws,
        // including one caused by no listener being set, is only logged.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    wfListener.workflowStateChanged(state);
                } catch (Exception e) {
                    log.error("Could not signal validation of the workflow", e);
                }
            }
        };
        // After cleanUp has been requested, no further state notifications are queued.
        if (!isCleanupInvoked()) {
            callBackThreadPool.invokeLater(r);
        }
    }

    /**
     * Post the updated activity state as an update to the listeners (e.g. ui)
     *
     * @param act
     */
    protected void postActivityChange(Activity act) {
        // Unlike postWorkflowState, the listener is checked here at posting time, and nothing is
        // queued when none is set.
        if (wfListener != null) {
            if (log.isDebugEnabled())
                log.debug("Activity Change:" + act.toString());
            // The listener gets an Immutable snapshot, so later state changes on the live
            // GenericActivity do not alter what the listener sees.
            if (!isCleanupInvoked())
                callBackThreadPool.invokeLater(new ActivityCallbackTask(ActivityCallbackTask.CHANGE, makeClone(act), null));
        } else {
            log.debug("No callback listener");
        }
    }

    /**
     * Clone an activity from a GenericActivity to an Immutable class (which does not have a
     * reference to the GenericActivity definitiion)
     *
     * @param act
     */
    protected Activity makeClone(Activity act) {
        // Only id, name and state are copied; the copy rejects setState.
        return new Immutable(act.getId(), act.getName(), act.getState());
    }

    /**
     * actAfter is null when the inserted activity is first in the new path; computeWorkflowChange
     * passes its running prevAct, which starts as null.
     */
    protected void postActivityInsert(Activity act, Activity actAfter) {
        if (wfListener != null) {
            if (log.isDebugEnabled())
                log.debug("Activity Insert:" + act.toString() + " after:" + actAfter);
            if (!isCleanupInvoked())
                callBackThreadPool.invokeLater(new ActivityCallbackTask(ActivityCallbackTask.INSERT, makeClone(act), actAfter == null ? null : makeClone(actAfter)));
        } else {
            log.debug("No callback listener");
        }
    }

    protected void postActivityRemove(Activity act) {
        if (wfListener != null) {
            if (log.isDebugEnabled())
                log.debug("Activity Remove:" + act.toString());
            if (!isCleanupInvoked())
                callBackThreadPool.invokeLater(new ActivityCallbackTask(ActivityCallbackTask.REMOVE, makeClone(act), null));
        } else {
            log.debug("No callback listener");
        }
    }

    /**
     * Takes the last entry of the cached path, then looks up the live GenericActivity by its id.
     * The cached entry is an Immutable snapshot whose setState throws, so this lookup is what lets
     * commit change the last activity's state.
     */
    public Activity getLastActivity() {
        Activity last = currentWf[currentWf.length - 1];
        last = getActivity(last.getId());
        return last;
    }

    /**
     * Queued unit of work carrying the change kind and pre-made snapshots. run() dispatches to the
     * matching WorkflowListener method and logs any exception so the pool thread keeps running.
     */
    private class ActivityCallbackTask implements Runnable {
        public static final int INSERT = 0;
        public static final int REMOVE = 1;
        public static final int CHANGE = 2;

        /**
         * Values are the INSERT, REMOVE and CHANGE constants; any other value makes run() do
         * nothing.
         */
        private int changeMode = 0;

        private Activity act = null;

        private Activity insertAfterAct = null;

        public ActivityCallbackTask(int changeMode, Activity act, Activity insertAfterAct) {
            this.changeMode = changeMode;
            this.act = act;
            this.insertAfterAct = insertAfterAct;
        }

        public void run() {
            try {
                switch (changeMode) {
                    case INSERT:
                        wfListener.insert(act, insertAfterAct);
                        break;
                    case REMOVE:
                        wfListener.remove(act);
                        break;
                    case CHANGE:
                        wfListener.activityChanged(act);
                        break;
                    default:
                        // do nothing
                }
            } catch (Exception e) {
                log.error("Could not notify workflow change through callback listener", e);
            }
        }
    }

    /**
     * Puts the string form of one condition variable into vars and reports whether it could be
     * resolved. "FEATURE" is special: it becomes "osi" when the model has that feature enabled and
     * "" otherwise. Other names are looked up as model attributes. An AxxEnum gives its label, a
     * Boolean gives "yes" or "no", and anything else gives toString(). For example, an attribute X
     * holding Boolean.TRUE yields X="yes". A missing attribute or a null value returns false and
     * leaves vars untouched.
     */
    private boolean resolve(Map vars, String var) {
        boolean isResolved = true;
        WFModel model = getModel();
        if (var.equals("FEATURE")) {
            if (model.isFeatureEnabled("osi")) {
                vars.put("FEATURE", "osi");
            } else {
                vars.put("FEATURE", "");
            }
        } else {
            ModelAttribute att = model.getAttribute(var);
            if (att != null) {
                Object val = att.getValue();
                if (val != null) {
                    if (val instanceof AxxEnum) {
                        vars.put(var, ((AxxEnum) val).getLabel());
                    } else if (val instanceof Boolean) {
                        vars.put(var, ((Boolean) val).booleanValue() ? "yes" : "no");
                    } else {
                        vars.put(var, val.toString());
                    }
                } else {
                    isResolved = false;
                }
            } else {
                isResolved = false;
            }
        }
        return isResolved;
    }

    /**
     * Picks the transition to follow in three passes. First it takes the first conditional
     * transition whose variables all resolve and whose condition evaluates true. Failing that, it
     * takes the first transition without a condition, and last it falls back to
     * getDefaultTransition. For example, with [A: condition on X, B: no condition] and X unset, A
     * is skipped and B is returned. The result is null only for an empty list.
     */
    private Transition getQualifiedTransition(List trans) {
        Iterator tranIt = trans.iterator();
        while (tranIt.hasNext()) {
            Transition transition = (Transition) tranIt.next();
            if (transition.getCondition() != null) {
                boolean isConditionValid = true;
                // A fresh map for each transition, so values resolved for one condition cannot
                // feed another.
                Map vars = new HashMap();
                List varList = transition.getConditionVariables();
                Iterator iter = varList.iterator();
                while (iter.hasNext()) {
                    String var = (String) iter.next();
                    // One unresolved variable disqualifies the transition without evaluating its
                    // condition.
                    if (resolve(vars, var) == false) {
                        isConditionValid = false;
                        break;
                    }
                }
                if (isConditionValid && transition.evaluateCondition(vars)) {
                    return transition;
                }
            }
        }
        Iterator iter = trans.iterator();
        while (iter.hasNext()) {
            Transition t = (Transition) iter.next();
            if (t.getCondition() == null) {
                return t;
            }
        }
        return getDefaultTransition(trans);

    }

    /**
     * Returns the first transition flagged as default, else the first one listed, else null for an
     * empty list. generateWorkflow uses it directly when no model is attached.
     */
    private Transition getDefaultTransition(List trans) {
        Iterator iter = trans.iterator();
        while (iter.hasNext()) {
            Transition t = (Transition) iter.next();
            if (t.isDefault()) {
                return t;
            }
        }
        if (trans.size() > 0) {
            return (Transition) trans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds and caches the path on first use; later calls return the cached array, which
     * workflowChanged replaces whenever a difference is found.
     */
    public Activity[] getActivities() throws SystemException {
        Activity[] acts = getCurrentWorkflow();
        if (acts == null) {
            Map wf = generateWorkflow();
            acts = makeClone(wf);
            setCurrentWorkflow(acts);
        }
        return acts;
    }

    /**
     * Returns the live process activity that follows id in the cached path, or null when id is
     * last or absent.
     */
    protected GenericActivity getNextActivity(String id) {
        GenericActivity nextAct = null;
        Activity act = getNextCurrentActivity(id);
        if (act != null) {
            nextAct = getProcess().getActivity(act.getId());
        }
        return nextAct;
    }

    protected Activity[] getCurrentWorkflow() {
        return currentWf;
    }

    private void setCurrentWorkflow(Activity[] currentWf) {
        this.currentWf = currentWf;
    }

    /**
     * The map is a LinkedHashMap from generateWorkflow, so the array keeps path order; each entry
     * becomes an Immutable snapshot.
     */
    private Activity[] makeClone(Map wf) {
        Activity[] res = new Activity[wf.size()];
        Iterator iter;
        int i = 0;
        iter = wf.values().iterator();
        while (iter.hasNext()) {
            GenericActivity a = (GenericActivity) iter.next();
            res[i] = (makeClone(a));
            i++;
        }
        return res;
    }

    /**
     * Walks the path in order. A DISABLED activity right after one in OK or OK_COMMITTED is
     * promoted to ENABLED. Each activity not DISABLED is checked with validate(model); when that
     * fails, a matching handler or else the validate(Activity) hook is run. For example, [A:OK,
     * B:DISABLED, C:DISABLED] becomes A OK, B ENABLED, C DISABLED, because C's predecessor is
     * ENABLED rather than OK. Nothing happens when no model is attached.
     */
    private void setActivityStates(Map wf) {
        WFModel model = getModel();
        if (model != null) {
            GenericActivity prevAct = null;
            Iterator iter = wf.values().iterator();
            while (iter.hasNext()) {
                GenericActivity act = (GenericActivity) iter.next();
                if (prevAct != null) { // Catch the case that a previous activity had to be
                    // validated, and was therefore set to ENABLED
                    if (act.getState().equals("DISABLED")
                            && (prevAct.getState().equals("OK") || prevAct.getState().equals("OK_COMMITTED"))) {
                        act.setState("ENABLED");
                    }
                }
                if (act.getState() != "DISABLED") { // Only do this if the state is
                    // different from disabled
                    boolean valid = act.validate(model);
                    if (!valid) {
                        ValidateHandler hdl = getValidationHandler(act);
                        if (hdl != null) {
                            hdl.validate(act);
                        } else {
                            validate(act);
                        }
                    }
                }
                prevAct = act;
            }
            // prevAct now holds the last activity of the path, or null for an empty path.
            validateWorkflowState(wf, prevAct);
        }
    }

    // Does nothing by default; subclasses may override
    public void validate(Activity act) {
    }

    /**
     * Posts COMPLETE only when the final activity is ENABLED and the model reports modifications;
     * in every other case it posts nothing. Subclasses may override it to report other states.
     */
    public void validateWorkflowState(Map workflow, GenericActivity lastActivity) {
        // If the last activity is enabled and there are modifications, the state of the
        // workflow is COMPLETE
        if (lastActivity != null) {
            if (lastActivity.getState().equals("ENABLED")) {
                if (isModified()) {
                    postWorkflowState("COMPLETE");
                }
            }
        }
    }

    /**
     * Returns the first registered handler whose accept matches the activity id, or null when none
     * does.
     */
    private ValidateHandler getValidationHandler(GenericActivity act) {
        String actId = act.getId();
        ValidateHandler hdl = null;
        Iterator it = validationHandlers.iterator();
        while (it.hasNext()) {
            ValidateHandler h = (ValidateHandler) it.next();
            if (h.accept(actId)) {
                return h;
            }
        }
        return hdl;
    }

    /**
     * Does this workflow has modifications towards NE?
     *
     * @return true Modifications exist
     */
    public boolean isModified() {
        return model.isModified();
    }

    /**
     * Builds the current path from the process's first activity, following one selected transition
     * per step and storing activities by id in a LinkedHashMap so that path order is kept. Without
     * a model only default transitions are used. The walk stops at an activity with no outgoing
     * transitions, which is included, or when no transition can be selected, in which case the
     * activity being examined is left out. States are assigned once the whole path is known.
     */
    private Map generateWorkflow() {
        Map workflowMap = new LinkedHashMap();
        WFModel model = getModel();
        Process p = getProcess();
        GenericActivity currentAct = p.getFirstActivity();
        boolean atEnd = false;
        do {
            List trans = p.getSplitTransitions(currentAct);
            if (trans.size() == 0) {
                atEnd = true;
                // Clearing the tag here lets computeWorkflowChange mark the activities already
                // present in the cached path; any activity still untagged afterwards is an
                // insertion.
                currentAct.setTagged(false);
                workflowMap.put(currentAct.getId(), currentAct);
            } else {
                // 2 or more outgoing transitions may occur concurrently, but
                // only one can be valid at the same time)
                Transition selectedTrans = null;
                if (model == null) {
                    selectedTrans = getDefaultTransition(trans);
                } else {
                    selectedTrans = getQualifiedTransition(trans);
                }
                if (selectedTrans != null) {
                    String toActId = selectedTrans.getToActivityId();
                    GenericActivity nextAct = p.getActivity(toActId);
                    currentAct.setTagged(false);
                    workflowMap.put(currentAct.getId(), currentAct);
                    currentAct = nextAct;
                } else {
                    log.error("Unexpected end of workflow. False transitions:" + trans.toString());
                    atEnd = true;
                }
            }
        } while (!atEnd);
        setActivityStates(workflowMap);
        return workflowMap;
    }

    /**
     * Recomputes the path, posts differences against the cached array and stores the result. While
     * no array is cached this only refreshes activity states.
     */
    protected void workflowChanged() {
        Map newWf = generateWorkflow();
        Activity[] newWfArray = computeWorkflowChange(getCurrentWorkflow(), newWf);
        setCurrentWorkflow(newWfArray);
        if (log.isDebugEnabled()) {
            StringBuffer s = new StringBuffer();
            Iterator iter = newWf.keySet().iterator();
            while (iter.hasNext()) {
                Object k = iter.next();
                s.append(k.toString());
                s.append(": ");
                s.append(newWf.get(k));
                if (iter.hasNext()) {
                    s.append('\n');
                }
            }
            log.debug("Current workflow :\n" + s.toString());
        }
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    /**
     * Finds id in the cached path and returns the following entry. A missing id leaves nextIdx at
     * -1 and the last activity gives nextIdx equal to the length, so both return null. For
     * example, with [A,B,C], id B gives C and id C gives null.
     */
    private Activity getNextCurrentActivity(String id) {
        Activity[] acts = getCurrentWorkflow();
        int nextIdx = -1;
        for (int i = 0; i < acts.length; i++) {
            Activity activity = acts[i];
            if (activity.getId().equals(id)) {
                nextIdx = i + 1;
            }
        }
        if (nextIdx < acts.length && nextIdx > 0) {
            return acts[nextIdx];
        } else
            return null;
    }

    /**
     * Resolves the current activity id to its live activity; lookup failures are logged and null
     * is returned.
     */
    protected GenericActivity getCurrent() {
        GenericActivity currentAct = null;
        try {
            String currentActId = getCurrentActivity();
            if (currentActId != null) {
                currentAct = getActivity(currentActId);
            }
        } catch (Exception e) {
            log.error("Could not retrieve current Activity", e);
        }
        return currentAct;
    }

    /**
     * The context prefixes the id; see resolveId.
     */
    public Object get(Object context, String id) throws SystemException {
        id = resolveId(context, id);
        return get(id);
    }

    public Object get(String id) throws SystemException {
        return get(id, (IStatusFeedback) null);
    }

    public Object get(String id, IStatusFeedback fb) throws SystemException {
        return get(id, fb, null);
    }

    public Object get(String id, IMultiStatusFeedback fb) throws SystemException {
        return get(id, null, fb);
    }

    /**
     * Shared reader behind the public get overloads. "NE", "SUMMARY" and "NE_CONFIG" return the NE
     * MOID, the HTML modification summary and the HTML NE configuration. Other ids are model
     * attributes, and a dirty IMAttribute is cleared before it is read. A status feedback wins
     * over a multi-status feedback, and with neither the plain getValue is used. The result is
     * null when there is no model or no such attribute. An AccessControlException yields null, and
     * any other failure is wrapped in an ApplicationException.
     */
    private Object get(String id, IStatusFeedback fb, IMultiStatusFeedback mfb) {
        long t1 = System.currentTimeMillis();
        Object val = null;
        try {
            if (model != null) {
                if (id.equals("NE")) {
                    val = model.getNeMoid();
                } else if (id.equals("SUMMARY")) {
                    val = getModificationSummary();
                } else if (id.equals("NE_CONFIG")) {
                    val = getNEConfigSummary();
                } else {
                    ModelAttribute att = model.getAttribute(id);
                    if (att != null) {
                        if (att.isDirty()) {
                            if (att instanceof IMAttribute) {
                                att.clear();
                            }
                        }
                        if (fb != null) {
                            val = att.getValue(fb);
                        } else if (mfb != null) {
                            val = att.getValue(mfb);
                        } else {
                            val = att.getValue();
                        }
                    }
                }
            }
        } catch (AccessControlException e) {
            log.debug("Access denied for attribute: " + id, e);
        } catch (Exception e) {
            log.warn("Could not retrieve attribute: " + id, e);
            throw new ApplicationException("Notice this!", e);
        }
        if (log.isDebugEnabled())
            log.debug("GET [" + Duration.asString(System.currentTimeMillis() - t1) + "] Id=" + id +
                    " Value=" + (val == null ? "null" : val.toString()));
        return val;
    }

    public ModelAttribute getAttribute(String id) {
        return model.getAttribute(id);
    }

    /**
     * Joins context and id with a dot when both are non-null; a context whose toString() is
     * "port1" and the id "speed" give "port1.speed". Otherwise id is returned unchanged.
     */
    private String resolveId(Object context, String id) {
        if (context != null && id != null) {
            id = context.toString() + "." + id;
        }
        return id;
    }

    protected GenericActivity getActivity(String id) {
        return getProcess().getActivity(id);
    }

    /**
     * Falls back to the raw id when the process has no such activity, so summary groups always get
     * a name.
     */
    protected String getActivityName(String id) {
        GenericActivity act = getActivity(id);
        return act == null ? id : act.getName();
    }

    /**
     * Looked up through the ServiceLocator on every call rather than cached.
     */
    public ManagementServer getManagementServer() {
        ServiceLocator locator = ServiceLocator.getInstance();
        return (ManagementServer) locator.lookup("BSManagementServer", true);
    }

    /**
     * Replaces the cached snapshot of act in place and notifies the listener directly. Because the
     * cache already holds the new state, the next computeWorkflowChange does not report this
     * change again.
     */
    protected void forceActivityChange(GenericActivity act) {
        Activity[] curActs = getCurrentWorkflow();
        for (int i = 0; i < curActs.length; i++) {
            if (curActs[i].getId().equals(act.getId())) {
                curActs[i] = act.getCurrentActivityState();
                break;
            }
        }
        postActivityChange(act.getCurrentActivityState());
    }

    /**
     * Property listeners are notified with the unresolved id and the context as source before the
     * value is stored, so they are called even when the set then fails.
     */
    public void set(Object context, String id, Object value) throws SystemException {
        firePropertyChange(context, id, value);
        id = resolveId(context, id);
        set(id, value);
    }

    /**
     * Acts only for a MOID that differs from the current NE. It builds a model matching the NE's
     * equipment type, attaches the management server, installs the model and then stores the value
     * on it. Next it disables every activity after the current one, disables the next activity
     * explicitly and posts INCOMPLETE. The current-activity check runs after the model has been
     * replaced; the initial "None" passes it. A non-MOID value is only logged.
     */
    private void setNE(String id, Object value) throws MBeanException {
        WFModel model = getModel();
        MOID neMoid = null;
        if (model != null) {
            neMoid = model.getNeMoid();
        }
        if (value instanceof MOID) {
            // If we have the same NE Moid, we do not have to update the model
            if (neMoid == null || !neMoid.equals((MOID) value)) {
                WFModel newModel = createModel((MOID) value);
                if (newModel == null) {
                    throw new RuntimeException("Could not find proper model for NE MOID :" + value.toString());
                }
                newModel.setNeMoid((MOID) value);
                ManagementServer mgtSrv = getManagementServer();
                newModel.setManagementServer(mgtSrv);
                setModel(newModel); // Update the model
                String curId = getCurrentActivity();
                if (curId == null) {
                    throw new MBeanException(new IllegalStateException(), "No current Activity set");
                }
                getModel().set(id, value); // This must be done after updating the model
                // Update the originating NE MOID on the model
                disableAllActivitiesAfterActivity(curId);
                // The next activity is disabled separately and announced through
                // forceActivityChange, which posts the change at once instead of waiting for the
                // diff.
                GenericActivity nextAct = getNextActivity(curId);
                nextAct.setState("DISABLED");
                // The next activity must be disabled explicitly
                forceActivityChange(nextAct);
                // Update the workflow state
                postWorkflowState("INCOMPLETE");
            }
        } else {
            log.error("Invalid value type for id : " + id + ".Value was " + value.toString());
        }
    }

    /**
     * value is an attribute id. An exact match is cleared; otherwise every attribute whose id ends
     * in "." plus value is cleared. For example, "speed" clears "port1.speed" and "port2.speed"
     * but not "portspeed". A warning is logged when nothing matches.
     */
    private void setClear(Object value) throws MBeanException {
        ModelAttribute att = getAttribute((String) value);
        if (null != att) {
            if (log.isDebugEnabled()) {
                log.debug("Clearing attribute " + att.getName());
            }
            att.clear();
        } else { // try to find it (using exact match is best practice though)
            boolean found = false;
            List attNames = model.getAttributeIds();
            Iterator iter = attNames.iterator();
            while (iter.hasNext()) {
                String attId = (String) iter.next();
                if (attId.endsWith("." + (String) value)) {
                    att = getAttribute(attId);
                    if (null != att) {
                        found = true;
                        if (log.isDebugEnabled()) {
                            log.debug("Clearing attribute " + att.getName());
                        }
                        att.clear();
                    }
                }
            }
            if (!found) {
                log.warn("Attempt to clear non-existent attribute: " + (String) value);
            }
        }
    }

    private void setStartActivity(String activityId) throws MBeanException {
        getProcess().setStartActivity(activityId);
    }

    /**
     * Synchronized entry point for all writes; "NE", "CLEAR_VALUE" and "START_ACTIVITY" are
     * commands rather than attributes. For a workflow attribute with chaining enabled, the next
     * activity is disabled and announced, attributes of later activities are cleared except the
     * one being set, and later activities are disabled, all before the new value is stored. Every
     * branch ends in workflowChanged.
     */
    public synchronized void set(String id, Object value) throws SystemException {
        long t1 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug("SET Id=" + id + " Value=" + value);
        try {
            if (id.equals("NE")) {
                setNE(id, value);
            } else if (id.equals("CLEAR_VALUE")) {
                setClear(value);
            } else if (id.equals("START_ACTIVITY")) {
                setStartActivity((String) value);
            } else {
                WFModel model = getModel();
                ModelAttribute att = model.getAttribute(id);
                if (att != null && att.isWorkflowAttribute()) {
                    if (model.isAttributeChainingEnabled()) {
                        String curId = getCurrentActivity();
                        GenericActivity nextAct = getNextActivity(curId);
                        nextAct.setState("DISABLED");
                        // The next activity must be disabled explicitly
                        forceActivityChange(nextAct);
                        // Only a Committable attribute can be passed as the exclusion; any other
                        // attribute type lets every later attribute be cleared.
                        clearAllAttributesAfterActivity(curId, att instanceof Committable ? (Committable) att : null);
                        disableAllActivitiesAfterActivity(curId);
                    }
                }
                model.set(id, value);
            }
            workflowChanged();
        } catch (Exception e) {
        		// SystemException is unchecked, since it is assignable to RuntimeException, so it
        		// is rethrown as it is, while any other exception is wrapped in an
        		// ApplicationException.
        		String msg = "Exception during set operation";
        		RuntimeException se = null;
        		if (!(e instanceof SystemException)) {
        			se = new ApplicationException(msg, e);
        		} else {
        			se = (SystemException) e;
        		}
            throw se;
        }
        if (log.isDebugEnabled()) {
            log.debug("SET [" + Duration.asString(System.currentTimeMillis() - t1) + "] OK");
        }
    }

    /**
     * Clears all atributes after activity
     *
     * @param id
     */
    protected void clearAllAttributesAfterActivity(String id) {
        // Clears every modified attribute after the activity, with nothing spared.
        clearAllAttributesAfterActivity(id, null);
    }

    /**
     * Clears attributes after activity
     */
    protected void clearAllAttributesAfterActivity(String id, Committable attClearTarget) {
        // For each activity reachable after id, looks up its group of modified attributes and
        // clears each one. Only the single entry matching attClearTarget by
        // System.identityHashCode is spared. The match flag is reset right after that skip, so any
        // later attribute, in the same group or a later one, is still cleared.
        Map acts = getAllActivitiesAfterActivity(id);
        Map attGroups = model.getModifiedAttributeGroups();
        boolean match = false;
        Iterator iter = acts.values().iterator();
        while (iter.hasNext()) {
            GenericActivity act = (GenericActivity) iter.next();
            List atts = (List) attGroups.get(act.getId());
            if (atts != null) {
                Iterator iterator = atts.iterator();
                while (iterator.hasNext()) {
                    Committable att = (Committable) iterator.next();
                    if (attClearTarget != null) {
                        if (System.identityHashCode(attClearTarget) == System.identityHashCode(att)) {
                            match = true;
                        }
                    }
                    if (!match) {
                        att.clear();
                    } else { // reset matching flag for 0...n next activities
                        match = false;
                    }
                }
            }
        }
    }

    /**
     * Set all activity states to a specific state
     *
     * @param state
     */
    protected void setAllActivityStates(String state) {
        Process p = getProcess();
        GenericActivity[] acts = p.getAllActivities();
        for (int i = 0; i < acts.length; i++) {
            GenericActivity act = acts[i];
            if (!act.getState().equals(state)) {
                if (!act.getId().equals("SUMMARY")) {
                    act.setState(state);
                }
            }
        }
        workflowChanged();
    }

    /**
     * Utility method to get all activities after an activity
     */
    protected Map getAllActivitiesAfterActivity(String id) {
        // Three steps. First it collects the ids of the cached path up to and including id, or the
        // whole path when id is absent. Then it takes every process activity not in that set, in
        // process-map order. Finally it keeps only those reachable from id over any transition.
        // For example, with path [A,B,C], process activities A to E and transitions B→C, B→D, C→E,
        // id B gives {A,B} excluded and C, D, E returned.
        Map actMap = new LinkedHashMap();
        Activity[] acts = getCurrentWorkflow();
        Set upToSpecifiedActivitySet = new HashSet();
        for (int i = 0; i < acts.length; i++) {
            Activity a = acts[i];
            if (a.getId().equals(id)) {
                upToSpecifiedActivitySet.add(a.getId());
                break;
            } else {
                upToSpecifiedActivitySet.add(a.getId());
            }
        }
        // All activities in workflow, except those up until and including the activity indicated
        // in parameter
        // ("id")
        Process p = getProcess();
        Map allActMap = p.getActivityMap();
        Iterator iter = allActMap.values().iterator();
        while (iter.hasNext()) {
            GenericActivity a = (GenericActivity) iter.next();
            if (!upToSpecifiedActivitySet.contains(a.getId())) {
                // Exclude ones already existing in
                // upToSpecifiedActivitySet
                actMap.put(a.getId(), a);
            }
        }
        // Check which of these activities is really possible considering the transition rules
        Set possiblePathSet = new LinkedHashSet();
        traverse(possiblePathSet, id);
        // Now only keep the activities actually reachable from the reference activity
        iter = actMap.keySet().iterator();
        while (iter.hasNext()) {
            String actId = (String) iter.next();
            if (!possiblePathSet.contains(actId)) {
                iter.remove();
            }
        }
        return actMap;
    }

    /**
     * Depth-first walk over every outgoing transition, whatever its condition, so pathSet ends up
     * with id and everything it can reach, not just the selected path.
     */
    private void traverse(Set pathSet, String id) {
        pathSet.add(id);
        Process p = getProcess();
        List outTransMap = p.getSplitTransitions(id);
        Iterator iterator = outTransMap.iterator();
        while (iterator.hasNext()) {
            Transition trans = (Transition) iterator.next();
            String toActId = trans.getToActivityId();
            traverse(pathSet, toActId);
        }
    }

    /**
     * Disable all activities after a specific activity
     *
     * @param id
     */
    protected void disableAllActivitiesAfterActivity(String id) {
        // Sets states directly without posting anything; callers follow with forceActivityChange
        // or workflowChanged to make the change visible.
        Map acts = getAllActivitiesAfterActivity(id);
        Iterator iter = acts.values().iterator();
        while (iter.hasNext()) {
            GenericActivity act = (GenericActivity) iter.next();
            act.setState("DISABLED");
        }
    }

    /**
     * Compares the cached snapshots with the freshly generated path. A cached activity still
     * present is tagged, and a change is posted if its state differs. One that is gone is posted
     * as removed. Untagged activities in the new path are posted as inserted after their
     * predecessor in that path. For example, cached [A,B,C] against new [A,B,D] posts a removal of
     * C and an insertion of D after B. A new snapshot array is returned only when something was
     * posted; otherwise the same array is returned.
     */
    private Activity[] computeWorkflowChange(Activity[] currentWf, Map newWf) {
        if (currentWf == null) {
            return currentWf;
        }
        boolean dirty = false;
        // Check for changes and removals
        for (int i = 0; i < currentWf.length; i++) {
            Activity currentAct = currentWf[i];
            GenericActivity newAct = (GenericActivity) newWf.get(currentAct.getId());
            if (newAct != null) {
                newAct.setTagged(true);
                if (currentAct.getState() != newAct.getState()) {
                    // Signal change if state has changed
                    postActivityChange(newAct);
                    dirty = true;
                }
            } else {
                postActivityRemove(currentAct);
                dirty = true;
            }
        }
        // Check for insertions
        GenericActivity prevAct = null;
        Iterator iter = newWf.values().iterator();
        while (iter.hasNext()) {
            GenericActivity act = (GenericActivity) iter.next();
            if (!act.isTagged()) {
                postActivityInsert(act, prevAct);
                dirty = true;
            }
            prevAct = act;
        }
        if (dirty) {
            return makeClone(newWf);
        } else {
            return currentWf;
        }
    }

    /**
     * Fetches the "Workflow" entry of the "wfm" configuration container named after the process
     * definition.
     */
    private Workflow loadWorkflow() {
        String pd = getProcessDefinitionName();
        ConfigManager cm = ConfigManager.Default.lookup();
        ConfigContainer cc =
                (ConfigContainerImpl) cm.getContainer("wfm",
                        pd,
                        true);
        Workflow w = (Workflow) cc.get("Workflow");
        return (Workflow) w.clone(); // Must clone since we need our own version of the workflow
    }

    /**
     * Holds one listener only; a second call replaces the first.
     */
    public void addWorkflowListener(WorkflowListener listener) throws SystemException {
        this.wfListener = listener;
    }

    public WorkflowListener getWorkflowListener() {
        return wfListener;
    }

    /**
     * Records the user's position. Unless the activity is already OK, it is switched to its active
     * state, and the path is recomputed when that changes anything. OK_COMMITTED and ERROR
     * activities are switched too.
     */
    public synchronized void setCurrentActivity(String id) throws SystemException {
        this.currentActivityId = id;
        GenericActivity curAct = getActivity(id);
        if (!curAct.getState().equals("OK")) {
            if (!curAct.getState().equals(curAct.getActiveState())) {
                curAct.setState(curAct.getActiveState());
                workflowChanged();
            }
        }
    }

    public synchronized String getCurrentActivity() throws SystemException {
        return currentActivityId;
    }

    /**
     * These flags are accessed through synchronized methods because commit, cleanUp and the
     * rollback thread can run on different threads.
     */
    protected synchronized boolean isCommitInProgress() {
        return commitInProgress;
    }

    private synchronized void setCommitInProgress(boolean commitInProgress) {
        this.commitInProgress = commitInProgress;
    }

    private synchronized boolean isCleanupInvoked() {
        return cleanupInvoked;
    }

    private synchronized void setCleanupInvoked(boolean cleanupInvoked) {
        this.cleanupInvoked = cleanupInvoked;
    }

    /**
     * Setting the flag first stops any further listener posts. The model, process and listeners
     * are released only when no commit or rollback is running; otherwise commit and the rollback
     * thread call cleanUp again when they finish. After release, getModel and getProcess return
     * null.
     */
    public void cleanUp() {
        setCleanupInvoked(true);
        if (!isRollbackInProgress && !isCommitInProgress()) {
            if (listeners != null) {
                listeners.clear();
            }
            listeners = null;
            if (model != null) {
                model.cleanUp();
            }
            process = null;
            wfListener = null;
            model = null;
        }
    }

    /**
     * Commits through the model with single-status feedback. The last activity becomes OK or ERROR
     * according to the model's result. Activities named as the group of an attribute the model
     * still reports as modified keep their state, and every other OK activity moves to
     * activityStateAfterCommit. The path is then recomputed and COMMITTED is posted. If the model
     * recorded an exception, its stack trace is written to the feedback and a
     * CommitFailedException is thrown. The cached path must already exist.
     */
    public void commit(IStatusFeedback fb) throws CommitFailedException {
        setCommitInProgress(true);
        WFModel model = getModel();
        model.clearCommitExceptions();
        Activity lastAct = getLastActivity();
        if (model.commit(fb)) {
            lastAct.setState("OK");
        } else {
            lastAct.setState("ERROR");
        }
        List atts = model.getAllModifiedAttributes();
        Set errorActs = new HashSet();
        Iterator it = atts.iterator();
        while (it.hasNext()) {
            Committable att = (Committable) it.next();
            String actId = att.getActivityGroup();
            if (actId != null) {
                errorActs.add(actId);
            }
        }
        Activity[] currentActs = getCurrentWorkflow();
        for (int i = 0; i < currentActs.length; i++) {
            GenericActivity activity = getActivity(currentActs[i].getId());
            if (!errorActs.contains(activity.getId())) {
                if (activity.getState().equals("OK")) {
                    activity.setState(activityStateAfterCommit());
                }
            }
        }
        workflowChanged();
        postWorkflowState("COMMITTED");
        if (model.hasCommitExceptions()) {
            Exception orgExp = model.getCommitException();
            SystemException exp = null;
            CommitFailedException e =
                    new CommitFailedException("*** Fatal error during commit. Commit aborted. ***",
                            exp,
                            atts,
                            getProcessDefinitionName(),
                            model.getClass()
                                    .getName());
            StringWriter swr = new StringWriter();
            PrintWriter pw = new PrintWriter(swr);
            orgExp.printStackTrace(pw);
            // Print 7 lines of the stack trace
            StringBuffer msg = new StringBuffer();
            // At most 7 lines of the trace are kept, with a header before the first. A 20-line
            // trace gives the header, 7 lines and the end marker; an empty trace gives only the
            // end marker.
            StringTokenizer st = new StringTokenizer(swr.toString(), "\n");
            for (int i = 0; i < 7 && st.hasMoreTokens(); i++) {
                if (i == 0) {
                    msg.append("\n*** Fatal error during commit. Commit aborted. ***\n\n");
                    msg.append(">>> Stacktrace START >>>\n");
                }
                msg.append(st.nextToken() + "\n");
            }
            msg.append("<<< Stacktrace END <<<");
            fb.setStatusText(msg.toString());
            pw.close();
            // The commit has ended, so a cleanUp deferred during it is carried out before throwing.
            setCommitInProgress(false);
            if (isCleanupInvoked()) {
                cleanUp();
            }
            throw e;
        }
        setCommitInProgress(false);
        if (isCleanupInvoked()) {
            cleanUp();
        }
    }

    /**
     * Hook for the state an OK activity takes after a successful commit; subclasses may return
     * another state.
     */
    protected String activityStateAfterCommit() {
        return "OK_COMMITTED";
    }

    /**
     * Same sequence as the single-status commit, except that the failure carries the model's
     * exception, wrapped in an MBeanException when it is not already one, instead of writing a
     * stack trace to the feedback.
     */
    public void commit(IMultiStatusFeedback fb) throws CommitFailedException {
        setCommitInProgress(true);
        WFModel model = getModel();
        model.clearCommitExceptions();
        Activity lastAct = getLastActivity();
        if (model.commit(fb)) {
            lastAct.setState("OK");
        } else {
            lastAct.setState("ERROR");
        }
        List atts = model.getAllModifiedAttributes();
        Set errorActs = new HashSet();
        Iterator it = atts.iterator();
        while (it.hasNext()) {
            Committable att = (Committable) it.next();
            String actId = att.getActivityGroup();
            if (actId != null) {
                errorActs.add(actId);
            }
        }
        Activity[] currentActs = getCurrentWorkflow();
        for (int i = 0; i < currentActs.length; i++) {
            GenericActivity activity = getActivity(currentActs[i].getId());
            if (!errorActs.contains(activity.getId())) {
                if (activity.getState().equals("OK")) {
                    activity.setState(activityStateAfterCommit());
                }
            }
        }
        workflowChanged();
        postWorkflowState("COMMITTED");
        if (model.hasCommitExceptions()) {
            Exception orgExp = model.getCommitException();
            MBeanException exp = null;
            if (orgExp instanceof MBeanException) {
                exp = (MBeanException) orgExp;
            } else {
                exp = new MBeanException(orgExp, "Commit failed");
            }
            setCommitInProgress(false);
            if (isCleanupInvoked()) {
                cleanUp();
            }
            throw new CommitFailedException("*** Fatal error during commit. Commit aborted. ***",
                    exp,
                    atts,
                    getProcessDefinitionName(),
                    model.getClass().getName());
        }
        setCommitInProgress(false);
        if (isCleanupInvoked()) {
            cleanUp();
        }
    }

    /**
     * Delegates to the model under the engine lock; the workflow path is not recalculated.
     */
    public synchronized void abort() {
        WFModel model = getModel();
        model.abort();
    }

    public Process getProcess() {
        return process;
    }

    public WFModel getModel() {
        return model;
    }

    /**
     * Registers this engine on the new model; the previous model is not deregistered or cleaned up
     * here.
     */
    public void setModel(WFModel model) {
        this.model = model;
        model.addModelListener(this);
    }

    /**
     * The argument must be a String, which is only logged; any callback leads to a full
     * recalculation.
     */
    public void call(Object o) {
        String id = (String) o;
        if (log.isDebugEnabled())
            log.debug("Initiating a workflow recalc upon callback invokation: " + id);
        workflowChanged();
    }

    /**
     * Both create and delete go straight to the model and then recompute the path so the listener
     * sees the result.
     */
    public void delete(String id, Object value) throws SystemException {
        model.delete(id, value);
        workflowChanged();
    }

    public Object create(String id, Object value) throws SystemException {
        Object res = model.create(id, value);
        workflowChanged();
        return res;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Names the configuration container loadWorkflow reads; it is also reported in
     * CommitFailedException.
     */
    public abstract String getProcessDefinitionName();

    /**
     * Candidate model classes, in order of preference; createModel calls a static getNeTypes on
     * each and uses the last one as the fallback.
     */
    public abstract Class[] getSupportedModels();

    /**
     * Asks the management server for the NE's equipment type, then scans the supported classes in
     * order. Each class's own static getNeTypes is called by reflection (getDeclaredMethod does
     * not see inherited methods), and the first class listing the type is built with its
     * no-argument constructor. With no match, the last class is used; for example, classes [M1:
     * "X", M2: "Y"] and type "Z" give an M2. Any exception is logged and null is returned, which
     * setNE turns into a RuntimeException.
     */
    private WFModel createModel(MOID moid) throws MBeanException {
        WFModel model = null;
        try {
            ManagementServer srv = getManagementServer();
            String neType = srv.getEquipmentType(moid.getResourceId());
            Class[] cls = getSupportedModels();
            for (int i = 0; i < cls.length && null == model; i++) {
                Class clazz = cls[i];
                Method m = clazz.getDeclaredMethod("getNeTypes");
                String[] neTypes = (String[]) m.invoke(null);
                if (neTypes.length == 0) {
                    log.error("Model (" + clazz.getName() + ") does not support any network elements");
                }
                for (int j = 0; j < neTypes.length; j++) {
                    if (neTypes[j].equals(neType)) {
                        model = (WFModel) clazz.newInstance();
                        break;
                    }
                }
            }
            if (model == null && cls.length > 0) {
                Class clazz = cls[cls.length - 1];
                model = (WFModel) clazz.newInstance();
            }
        } catch (Exception e) {
            log.error("Could not instantiate model for: " + moid.toString());
        }
        return model;
    }

    /**
     * Create the HTML representation of a modification summary
     *
     * @return the HTML output
     */
    public String getModificationSummary() {
        String htmlDoc = null;
        try {
            Document doc = generateModificationSummary();
            if (log.isDebugEnabled()) {
                log.info("Summary XML output");
                XmlUtil.saveXml(System.out, doc);
            }
            htmlDoc = XmlUtil.transform(doc, "../res/config/wfm/Summary.xsl");
            if (htmlDoc.startsWith("<html>\r\n<body></body>")) {
                htmlDoc = "\n\nNo change.";
            }
            if (log.isDebugEnabled()) {
                log.info("Summary HTML output");
                System.out.println(htmlDoc);
            }
        } catch (Throwable e) {
            htmlDoc = generateError();
            log.error("Could not generate summary", e);
        }
        return htmlDoc;
    }

    protected String generateError() {
        StringBuffer sb = new StringBuffer();
        sb.append("<html><body>");
        sb.append("Error when generating HTML document");
        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * Create the xml summary of a hypothetical commit operation
     *
     * @return The XML Document associated with this operation
     * @throws ParserConfigurationException
     */
    public Document generateModificationSummary()
            throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        Element root = document.createElement("summary");
        document.appendChild(root);
        Map attMap = model.getModifiedAttributeGroups();
        Iterator iter = attMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry mapEnt = (Map.Entry) iter.next();
            String group = (String) mapEnt.getKey();
            Element groupElem = document.createElement("group");
            groupElem.setAttribute("name", getActivityName(group));
            root.appendChild(groupElem);
            // scalar attributes
            List atts = model.getAttributes((List) mapEnt.getValue());
            Element attsElem = null;
            if (atts.size() != 0) {
                attsElem = document.createElement("attributes");
                groupElem.appendChild(attsElem);
            }
            Iterator iterator = atts.iterator();
            while (iterator.hasNext()) {
                Committable att = (Committable) iterator.next();
                Element attElem = generateAttribute(document, att);
                attsElem.appendChild(attElem);
            }
            // table attributes
            List tabs = model.getTableAttributes((List) mapEnt.getValue());
            Iterator tableIter = tabs.iterator();
            while (tableIter.hasNext()) {
                TableView table = (TableView) tableIter.next();
                Element tableElem = generateTableAttribute(document, table);
                groupElem.appendChild(tableElem);
            }
        }
        return document;
    }

    /**
     * The name is the pretty-printed label, followed by the context in parentheses when one is
     * set. A null or blank new value is written as "(empty string)" so the rendered summary never
     * shows an empty cell.
     */
    protected Element generateAttribute(Document document, Committable att) {
        Element attElem = document.createElement("attribute");
        String attName = att.getLabel();
        Object context = att.getContext();
        String contextStr = null;
        if (context != null) {
            contextStr = context.toString();
        }
        attElem.setAttribute("name", Committable.prettyPrint(attName) + ((contextStr == null) ? "" : " (" + contextStr + ")"));
        String strValue = Committable.prettyPrint(att.getModifiedValue());
        if (null == strValue || 0 == strValue.trim().length()) {
            strValue = "(empty string)";
        }
        attElem.setAttribute("newvalue", strValue);
        return attElem;
    }

    /**
     * The columns element lists the column names and then, as further children of the same
     * element, one modifiedrow per added row followed by one per edited row. Deleted rows are
     * given only as MOIDs, grouped three per row element: seven deletions give rows of 3, 3 and 1
     * ids.
     */
    protected Element generateTableAttribute(Document document, TableView tab) {
        Element tabElem = document.createElement("table");
        String tableLabel = tab.getLabel();
        tabElem.setAttribute("name", tableLabel);
        // columns
        Element colsElem = document.createElement("columns");
        tabElem.appendChild(colsElem);
        List colNames = tab.getAllColumnNames();
        Iterator it = colNames.iterator();
        while (it.hasNext()) {
            String colName = (String) it.next();
            Element colElem = document.createElement("column");
            colElem.setAttribute("name", colName);
            colsElem.appendChild(colElem);
        }
        Map addedMap = tab.getAddMap();
        Map editedMap = tab.getEditMap();
        Set deletedSet = tab.getDeleteSet();
        Iterator addIt = addedMap.values().iterator();
        while (addIt.hasNext()) {
            AttributeList attList = (AttributeList) addIt.next();
            Element modRow = generateTableRow(document, colNames, attList);
            colsElem.appendChild(modRow);
        }
        Iterator editIt = editedMap.values().iterator();
        while (editIt.hasNext()) {
            AttributeList attList = (AttributeList) editIt.next();
            Element modRow = generateTableRow(document, colNames, attList);
            colsElem.appendChild(modRow);
        }
        // put the deleted rows in a separate grouping since they only list id elements
        if (deletedSet.size() > 0) {
            Element deletedElem = document.createElement("deletedrows");
            tabElem.appendChild(deletedElem);
            Element rowElem = null;
            int i = 0;
            Iterator deleteIt = deletedSet.iterator();
            while (deleteIt.hasNext()) {
                if (i % 3 == 0) {
                    rowElem = document.createElement("row");
                    deletedElem.appendChild(rowElem);
                }
                MOID moid = (MOID) deleteIt.next();
                Element idElem = document.createElement("id");
                rowElem.appendChild(idElem);
                idElem.setAttribute("value", Committable.prettyPrint(moid));
                i++;
            }
        }
        return tabElem;
    }

    /**
     * Emits one attribute per column in column order, using "" when the row has no value for that
     * column, so every row has the same shape.
     */
    private Element generateTableRow(Document document, List colNames, AttributeList l) {
        Element modrowElem = document.createElement("modifiedrow");
        Iterator iterator = colNames.iterator();
        while (iterator.hasNext()) {
            String attName = (String) iterator.next();
            Attribute att = l.getAttribute(attName);
            Object value = "";
            if (att != null) {
                value = Committable.prettyPrint(att.getValue());
            }
            Element attElem = document.createElement("attribute");
            attElem.setAttribute("name", attName);
            attElem.setAttribute("value", value.toString());
            modrowElem.appendChild(attElem);
        }
        return modrowElem;
    }

    /**
     * Same flow as getModificationSummary with the NE configuration stylesheet, but without the
     * "No change." substitution.
     */
    public String getNEConfigSummary() {
        String html = null;
        try {
            Document doc = generateNEConfigSummary();
            if (log.isDebugEnabled()) {
                XmlUtil.saveXml(System.out, doc);
            }
            html = XmlUtil.transform(doc, "../res/config/wfm/NEConfig.xsl");
            if (log.isDebugEnabled()) {
                System.out.println(html);
            }
        } catch (Throwable e) {
            html = generateError();
            log.error("Could not generate network element configuration summary", e);
        }
        return html;
    }

    public Document generateNEConfigSummary() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        Element root = document.createElement("config");
        document.appendChild(root);
        Element attsElem = document.createElement("attributes");
        root.appendChild(attsElem);
        appendNeConfigAttributes(model, document, attsElem);
        return document;
    }

    /**
     * String values become attribute elements. Any other value must be a Map that becomes a
     * module-info element: its "header" entry, a String array, gives the column names, and every
     * other key names a child element built from each Map in its List. Spaces in those map keys
     * become underscores so they can serve as XML attribute names; for example, key "card" with
     * [{"slot no": "3"}] gives a card element with slot_no="3".
     */
    private void appendNeConfigAttributes(WFModel model, Document document, Element root) {
        Map cMap = getNEConfiguration(model);
        Iterator iter = cMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String name = (String) entry.getKey();
            Object value = entry.getValue();
            Element attElem = null;
            if (value instanceof String) {
                attElem = document.createElement("attribute");
                attElem.setAttribute("name", name);
                attElem.setAttribute("value", (String) value);
            } else {
                attElem = document.createElement("module-info");
                attElem.setAttribute("name", name);
                // header element
                Element header = document.createElement("header");
                Map modInfo = (Map) value;
                String[] headerKeys = (String[]) modInfo.get("header");
                if (null != headerKeys) {
                    for (int i = 0; i < headerKeys.length; i++) {
                        Element columnName = document.createElement("column");
                        columnName.setAttribute("name", headerKeys[i]);
                        header.appendChild(columnName);
                    }
                }
                attElem.appendChild(header);
                Iterator iterator = modInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry modEntry = (Map.Entry) iterator.next();
                    if (!"header".equals(modEntry.getKey())) {
                        List atts = (List) modEntry.getValue();
                        Iterator it = atts.iterator();
                        while (it.hasNext()) {
                            Map subAttEntry = (Map) it.next();
                            Element subModAtt = document.createElement((String) modEntry.getKey());
                            Iterator it2 = subAttEntry.entrySet().iterator();
                            while (it2.hasNext()) {
                                Map.Entry listElem = (Map.Entry) it2.next();
                                subModAtt.setAttribute(((String) listElem.getKey()).replace(' ', '_'),
                                        listElem.getValue().toString());
                            }
                            attElem.appendChild(subModAtt);
                        }
                    }
                }
            }
            root.appendChild(attElem);
        }
    }

    /**
     * Get all the relevant neconfiguration attributes; empty by default
     */
    protected Map getNEConfiguration(WFModel model) {
    		// Returning an empty map makes the configuration summary an empty attributes element
    		// unless a subclass overrides this.
    		return new LinkedHashMap();
    }

    /**
     * Returns at once; the rollback runs on its own AxxThread. Each committed persistent attribute
     * is rolled back with the given feedback, and one failure is logged without stopping the
     * others. The thread then clears the flag and calls cleanUp unconditionally, so the engine is
     * released once the rollback ends.
     */
    public synchronized void rollBack(IStatusFeedback fb) {
        isRollbackInProgress = true;
        Runnable rollbackJob = new Runnable() {
            public void run() {
                List persAtts = getCommittedAttributes();
                Iterator iter = persAtts.iterator();
                while (iter.hasNext()) {
                    PersistentAttribute att = (PersistentAttribute) iter.next();
                    try {
                        att.rollback(fb);
                    } catch (Exception e) {
                        log.error("Could not restore attribute: " + att.getLabel(), e);
                    }
                }
                isRollbackInProgress = false;
                cleanUp();
            }
        };
        AxxThread thread = new AxxThread(rollbackJob);
        thread.start();
    }

    /**
     * Collects the distinct activity groups of committed persistent attributes; the array order
     * follows a HashSet, and a null group ends up as a null entry.
     */
    public String[] getRollbackEnabledActivities() {
        Set acts = new HashSet();
        List persAtts = getCommittedAttributes();
        Iterator iter = persAtts.iterator();
        while (iter.hasNext()) {
            ModelAttribute att = (ModelAttribute) iter.next();
            String group = att.getActivityGroup();
            acts.add(group);
        }
        List l = new ArrayList(acts);
        return (String[]) l.toArray(new String[l.size()]);
    }

    /**
     * Selects, from all model attributes, the PersistentAttribute instances that report themselves
     * committed; rollBack and getRollbackEnabledActivities both rely on it.
     */
    private List getCommittedAttributes() {
        List atts = new ArrayList();
        Map allAtts = model.getAllAttributes();
        Iterator iter = allAtts.values().iterator();
        while (iter.hasNext()) {
            ModelAttribute att = (ModelAttribute) iter.next();
            if (att instanceof PersistentAttribute) {
                if (((PersistentAttribute) att).isCommitted()) {
                    atts.add(att);
                }
            }
        }
        return atts;
    }

    /**
     * Query the model whether an attribute is set
     *
     * @param id describes the Attribute
     * @return boolean
     */
    public boolean isAttributeSet(String id) {
        return model.isAttributeSet(id);
    }

    /**
     * Adds a listener for Workflow
     * @param l listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
    		// Created on first use; cleanUp later sets it back to null.
    		if (listeners == null) {
    			listeners = new ArrayList();
    		}
        listeners.add(l);
    }

    /**
     * Removes a listener for Workflow
     * @param l listener
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        // Does nothing before the first listener is added or after cleanUp.
        if (listeners != null) {
        		listeners.remove(l);
        }
    }

    /**
     * Alert Listeners of PropertyChange
     */
    protected void firePropertyChange(Object context, String id, Object value) {
        // Events carry no old value. The context is the event source; the engine stands in when
        // the context is null.
        if (listeners != null) {
        		int num = listeners.size();
        		PropertyChangeEvent e = new PropertyChangeEvent(context != null ? context : this, id, null, value);
        		for (int i = 0; i < num; i++) {
	        		((PropertyChangeListener) listeners.get(i)).propertyChange(e);
	        	}
        }
    }

    /**
     * Read-only snapshot of an activity's id, name and state, handed to listeners and stored in
     * the cached path; setState always throws UnsupportedOperationException.
     */
    private static class Immutable implements Activity {
        static final long serialVersionUID = 96625081414446137L;
        private String id;

        private String name;

        private String state;

        public Immutable(String id, String name, String state) {
            this.id = id;
            this.name = name;
            this.state = state;
        }

        public void setState(String state) {
            throw new UnsupportedOperationException("This activity is immutable");
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }
    }
} // WFEngineImpl
