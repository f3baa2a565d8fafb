/*
 * Drives one workflow loaded from an XPDL file and keeps its active path current as model
 * attributes change. Each set, create or delete call re-walks the process's transitions from its
 * first activity to build the active path. Subflow activities in that path are replaced by the
 * paths of child engines. The engine then recomputes activity states around the current activity
 * and compares the result with the last immutable snapshot. Listener notifications for those
 * differences are queued on the engine's own callback thread pool rather than run on the caller's
 * thread. Commit works through the models gathered during the last path computation, and a cleanUp
 * requested while a commit runs is finished when that commit ends.
 */
package no.dravivio.im.common.wfm.impl;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.thread.ThreadPool;
import no.dravivio.common.util.Duration;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.feedback.IMultiStatusFeedback;
import no.dravivio.im.common.wfm.Activity;
import no.dravivio.im.common.wfm.CommitFailedException;
import no.dravivio.im.common.wfm.EngineFactory;
import no.dravivio.im.common.wfm.WFEngine;
import no.dravivio.im.common.wfm.WorkflowListener;
import no.dravivio.im.common.wfm.oldimpl.Transition;
import no.dravivio.mgt.ManagementServer;

/**
 * Instance of this class controls the lifecycle of a {@link Workflow}.
 */

public class GenericEngine
		implements
			WFEngine {
	protected static Logger log = Logger.getLogger();
	private Workflow workflow = null;
	/**
	 * Snapshot of the last published path, made of immutable copies. It stays null until the first
	 * validation, and getActivities triggers that validation lazily.
	 */
	private Activity[] currentWorkflowPath = null;
	private ThreadPool callBackThreadPool =
			new ThreadPool("GenericWFEngine", 1, true);
	/**
	 * Read both on the caller's thread and on the callback pool's thread when queued tasks run.
	 */
	private List workflowListeners = new ArrayList();
	private boolean cleanupInvoked = false;
	private AbstractWFModel model = null;
	private String workflowId = null;
	/**
	 * Maps a subflow activity id to its child engine. Each child is created on first use and then
	 * reused, so its model and activity states survive re-evaluation of the path.
	 */
	private Map engineMap = new HashMap();
	/**
	 * While this is null, validateActivityStates neither changes any state nor recomputes the
	 * workflow state.
	 */
	private String currentActivityId = null;
	private String sessionId = "NA";
	/**
	 * Rebuilt on every path computation: the main model comes first, followed by each subflow
	 * model in path order. Commit goes through this list.
	 */
	private List modelCommitList = new ArrayList(5);
	private boolean commitInProgress = false;
	/**
	 * Only validateActivityStates changes this, and only between INCOMPLETE and COMPLETE;
	 * COMMITTED is sent to listeners but never stored here.
	 */
	private String workflowState = "INCOMPLETE";
	/**
	 * Set by abort and checked before each model commit in the commit loop.
	 */
	private boolean isCommitAborted = false;
	protected static final List EMPTY_LIST =
			Collections.unmodifiableList(new ArrayList(0));
	protected static final Set EMPTY_SET =
			Collections.unmodifiableSet(new HashSet(0));

	/**
	 * Create a new generic workflow instance.
	 */
	public GenericEngine(String workflowId, String xpdlDirectory,
			String xpdlFile) {
		this.workflowId = workflowId;
		XPDLLoader loader = new XPDLLoader(xpdlDirectory);
		workflow = loader.loadWorkflow(xpdlFile);
		// Derived from the clock in milliseconds, so two engines created in the same millisecond
		// get the same id.
		sessionId = "" + System.currentTimeMillis();
	}

	protected Workflow getWorkflow() {
		return workflow;
	}

	protected ManagementServer getManagementServer() {
		ServiceLocator locator = ServiceLocator.getInstance();
		return
				(ManagementServer) locator.lookup("BSManagementServer", true);
	}

	public Activity[] getActivities()
		throws SystemException {
		if (currentWorkflowPath == null) validateWorkflow();
		return currentWorkflowPath;
	}

	/**
	 * Returns the currently active workflow path.
	 */
	protected List getWorkflowPath() {
		return validateWorkflow();
	}

	/**
	 * Returns the live, mutable activities of the new path, while listeners and getActivities only
	 * ever see the immutable copies kept in currentWorkflowPath.
	 */
	protected List validateWorkflow() {
		List newWfPath = computeWorkflowPath();
		assertActivityAttributes(newWfPath);
		validateActivityStates(newWfPath);
		// The first validation stores the snapshot without posting any events. Later validations
		// replace it only when the comparison found a difference and posted at least one event.
		if (currentWorkflowPath == null
				|| computeWorkflowChange(newWfPath)) {
			setCurrentWorkflowPath(newWfPath);
		}
		return newWfPath;
	}

	private void assertActivityAttributes(List newWfPath) {
		Iterator it = newWfPath.iterator();
		while (it.hasNext()) {
			AbstractActivity act = (AbstractActivity) it.next();
			// Initial attributes are added to the model once per activity object, and the flag
			// stops them being added again. Dynamic attributes below are added again on every
			// pass.
			if (!act.isAttributesInitialized()) {
				AbstractWFModel model = act.getModel();
				List atts = act.getInitialAttributes();
				if (atts != null && atts.size() > 0) model.addAll(atts);
				act.setAttributesInitialized(true);
			}
			// Dynamic attributes is updated each time the workflow is
			// re-evaluated.
			List dynAtts = act.getDynamicAttributes();
			if (dynAtts != null && dynAtts.size() > 0) {
				AbstractWFModel model = act.getModel();
				model.addAll(dynAtts);
			}
		}
	}

	private void setCurrentWorkflowPath(List newWfPath) {
		currentWorkflowPath = makeImmutable(newWfPath);
	}

	/**
	 * Posts change, remove and insert events in two passes. Pass one goes over the old snapshot:
	 * an activity whose state differs posts a change, and one missing from the new path posts a
	 * remove. Pass two goes over the new path in order and inserts each unmatched activity after
	 * its predecessor, which is null for the first. Example: old [A,B,C] and new [A,D,C] give
	 * remove B, then insert D after A.
	 */
	private boolean computeWorkflowChange(List newWfPath) {
		boolean dirty = false;
		if (currentWorkflowPath != null) {
			// Keyed by id, so duplicate ids in the new path collapse into one entry holding the
			// last activity at the position of the first.
			Map newWfPathMap = new LinkedHashMap();
			for (Iterator it = newWfPath.iterator(); it.hasNext();) {
				Activity act = (Activity) it.next();
				newWfPathMap.put(act.getId(), act);
			}
			Set currentSet = new HashSet();
			for (int i = 0; i < currentWorkflowPath.length; i++) {
				Activity currentAct = currentWorkflowPath[i];
				Activity newAct =
						(Activity) newWfPathMap.get(currentAct.getId());
				if (newAct != null) {
					currentSet.add(newAct);
					// Only signal activity change if there is a change in
					// workflow
					if (currentAct.getState() != newAct.getState()) {
						postActivityChange(newAct);
						dirty = true;
					}
				} else {
					postActivityRemove(currentAct);
					dirty = true;
				}
			}
			// Second pass will add all activities
			Activity prevAct = null;
			for (Iterator iter = newWfPathMap.values().iterator(); iter.hasNext();) {
				Activity act = (Activity) iter.next();
				if (!currentSet.contains(act)) {
					postActivityInsert(act, prevAct);
					dirty = true;
				}
				prevAct = act;
			}
		}
		return dirty;
	}

	/**
	 * Calculate the current worlflow path with the current set of attributes
	 * and transition conditions.
	 * 
	 * @return the active workflow.
	 */
	private List computeWorkflowPath() {
		// Cleared first because the walk below adds the models it meets in order.
		modelCommitList.clear();
		List pathList = new ArrayList();
		Process process = workflow.getProcess();
		AbstractWFModel mainModel = getModel();
		if (mainModel != null) modelCommitList.add(mainModel);
		AbstractActivity currentAct = process.getFirstActivity();
		boolean atEnd = false;
		boolean foundSubAct = false;
		// The walk stops only at an activity with no outgoing transitions. If no transition
		// qualifies, it throws instead of returning a partial path.
		do {
			if (currentAct.isSubflowActivity()) foundSubAct = true;
			List trans = process.getSplitTransitions(currentAct);
			if (trans.size() == 0) {
				atEnd = true;
				// Every activity starts with the main model; subflow expansion later gives child
				// activities their own model.
				currentAct.setModel(mainModel);
				pathList.add(currentAct);
			} else {
				Transition selectedTrans = getQualifiedTransition(trans);
				if (selectedTrans != null) {
					String toActId = selectedTrans.getToActivityId();
					AbstractActivity nextAct = process.getActivity(toActId);
					currentAct.setModel(mainModel);
					pathList.add(currentAct);
					currentAct = nextAct;
				} else {
					throw new ApplicationException(
							"Unexpected end of workflow. False transitions:"
									+ trans.toString());
				}
			}
		} while (!atEnd);
		if (foundSubAct) computeSubWorkflowPath(pathList);
		return pathList;
	}

	/**
	 * Replaces each subflow activity in place with its child engine's path. Example: [A,S,C] where
	 * S yields [X,Y] becomes [A,X,Y,C], and the index then continues over X and Y.
	 */
	private void computeSubWorkflowPath(List pathList) {
		for (int i = 0; i < pathList.size(); i++) {
			AbstractActivity act = (AbstractActivity) pathList.get(i);
			if (act.isSubflowActivity()) {
				SubflowActivity subAct = (SubflowActivity) act;
				String workflowId = subAct.getWorkflowId();
				GenericEngine engine = null;
				if (!isEngineRegistered(subAct.getId())) {
					engine =
							(GenericEngine) EngineFactory.getInstance()
									.createWorkflowEngine(workflowId);
					if (engine == null)
						throw new ApplicationException(
								"No workflow engine with id=" + workflowId
										+ " associated with subflow "
										+ subAct.getId()
										+ ". Verify configuration for workflow factory.");
					registerEngine(subAct.getId(), engine);
				} else {
					engine = getRegisteredEngine(subAct.getId());
				}
				AbstractWFModel model = engine.getModel();
				if (model != null) modelCommitList.add(model);
				// Runs the child's full validateWorkflow, which can post events to the child's own
				// listeners.
				List subActsList = engine.getWorkflowPath();
				for (Iterator iter = subActsList.iterator(); iter.hasNext();) {
					AbstractActivity a = (AbstractActivity) iter.next();
					// Ties each child activity to the child model so that attribute clearing and
					// activity lookups reach the right model.
					a.setModel(model);
				}
				pathList.remove(i);
				pathList.addAll(i, subActsList);
			}
		}
	}

	private GenericEngine getRegisteredEngine(String subActId) {
		return (GenericEngine) engineMap.get(subActId);
	}

	private void registerEngine(String subActId, GenericEngine engine) {
		engineMap.put(subActId, engine);
	}

	private boolean isEngineRegistered(String subActId) {
		return engineMap.containsKey(subActId);
	}

	/**
	 * Revalidates the current activity and sets its successor accordingly. OK or OK_COMMITTED
	 * enable the successor, ENABLED or ERROR disable it, and any other state leaves it unchanged.
	 * Example: for path [A,B,C] with B current and validated OK, C becomes ENABLED and lastAct is
	 * C.
	 */
	private void validateActivityStates(List wfPath) {
		AbstractActivity lastAct = null, actNext = null;
		String currentActId = getCurrentActivity();
		if (currentActId != null) {
			for (Iterator iter = wfPath.iterator(); iter.hasNext();) {
				AbstractActivity act = (AbstractActivity) iter.next();
				if (act.getId().equals(currentActId)) {
					String newState = act.validateState();

					if (newState.equals("DISABLED"))
						throw new ApplicationException(
								"Current activity can not be validated to DISABLED");
					act.setState(newState);

					if (iter.hasNext()) {
						actNext = (AbstractActivity) iter.next();
						if (newState.equals("OK")
								|| newState.equals("OK_COMMITTED")) {
							actNext.setState("ENABLED");
						} else if (newState.equals("ENABLED")
								|| newState.equals("ERROR")) {
							actNext.setState("DISABLED");
						}
						// Advancing here lets lastAct hold the successor when that successor is
						// the final element.
						act = actNext;
					}
				}
				lastAct = act;

			}
			// If last activity is enabled and the model is modfied, change
			// workflow state to complete
			if (lastAct != null
					&& lastAct.getState().equals("ENABLED")
					&& model.isModified()) {
				if (!getWorkflowState().equals("COMPLETE")) {
					setWorkflowState("COMPLETE");
					postWorkflowState("COMPLETE");
				}
			} else if (!getWorkflowState()
					.equals("INCOMPLETE")) {
				setWorkflowState("INCOMPLETE");
				postWorkflowState("INCOMPLETE");
			}
		}
	}

	public synchronized void addWorkflowListener(WorkflowListener listener)
		throws SystemException {
		workflowListeners.add(listener);
	}

	protected void postWorkflowState(final String state) {
		// The task reads the listener list when it runs, not when it is queued.
		Runnable r = new Runnable() {
			public void run() {
				try {
					for (Iterator it = workflowListeners.iterator(); it.hasNext();) {
						WorkflowListener wfListener =
								(WorkflowListener) it.next();
						wfListener.workflowStateChanged(state);
					}
				} catch (Exception e) {
					log.error("Could not signal validation of the workflow", e);
				}
			}
		};
		// Once cleanup has been requested, nothing new is queued.
		if (!isCleanupInvoked()) callBackThreadPool.invokeLater(r);
	}

	private synchronized boolean isCleanupInvoked() {
		return cleanupInvoked;
	}

	private synchronized void setCleanupInvoked(boolean cleanupInvoked) {
		this.cleanupInvoked = cleanupInvoked;
	}

	/*
	 * 1) Find a transition and evaluate its condition. 2) If no transition is
	 * found, use the default transition. 3) If no default transition is found,
	 * take the first transition that does not have a condition.
	 */
	private Transition getQualifiedTransition(List trans) {
		// Example with a model: for [t1 with a false condition, t2 with no condition] and no
		// default, getDefaultTransition falls back to t1. Since t1 is not flagged default, t2 is
		// taken.
		Transition transition = null;
		if (getModel() == null)
			transition = getDefaultTransition(trans);
		else {
			transition = getConditionalTransition(trans);
			if (transition == null) {
				transition = getDefaultTransition(trans);
				if (transition == null || !transition.isDefault()) {
					Transition t = getFirstNoConditionalTransition(trans);
					if (t != null) transition = t;
				}
			}
		}
		return transition;
	}

	/**
	 * Return the first transition that is not conditional, or null if there is none
	 */
	private Transition getFirstNoConditionalTransition(List trans) {
		Transition t = null;
		boolean doLoop = true;
		Iterator iter = trans.iterator();
		while (doLoop && iter.hasNext()) {
			Transition next = (Transition) iter.next();
			if (next.getCondition() == null && !next.isDefault()) {
				t = next;
				doLoop = false;
			}
		}
		return t;
	}

	private Transition getConditionalTransition(List trans) {
		Transition t = null;
		boolean doLoop = true;
		Iterator tranIt = trans.iterator();
		while (doLoop && tranIt.hasNext()) {
			Transition transition = (Transition) tranIt.next();
			// A transition whose variables cannot all be resolved is skipped rather than
			// evaluated.
			if (transition.getCondition() != null) {
				boolean isConditionValid = true;
				// Each transition gets a fresh variable map, so values resolved for one condition
				// never leak into the next.
				Map vars = new HashMap();
				List varList = transition.getConditionVariables();
				for (Iterator iter = varList.iterator(); iter.hasNext();) {
					String var = (String) iter.next();
					if (!resolve(vars, var)) {
						isConditionValid = false;
						break;
					}
				}
				if (isConditionValid) {
					if (transition.evaluateCondition(vars)) {
						t = transition;
						doLoop = false;
					}
				}
			}
		}
		return t;
	}

	/**
	 * Resolves a variable to a string: AxxEnum gives its label, Boolean gives yes or no, and
	 * anything else gives toString. A missing attribute or a null value leaves it unresolved.
	 */
	private boolean resolve(Map vars, String var) {
		boolean isResolved = true;
		AbstractWFModel model = getModel();
		// FEATURE is handled specially only when the model is an AbstractResourceModel; otherwise
		// it is looked up as an ordinary attribute.
		if (var.equals("FEATURE") && model instanceof AbstractResourceModel) {
			AbstractResourceModel resModel = (AbstractResourceModel) model;
			boolean enabled = resModel.isFeatureEnabled(var);
			vars.put("FEATURE", (enabled) ? "yes" : "no");
		} else {
			ModelAttribute att = model.getAttribute(var);
			if (att != null) {
				Object val = att.getValue();
				if (val != null) {
					if (val instanceof AxxEnum) {
						vars.put(var, ((AxxEnum) val).getLabel());
					} else if (val instanceof Boolean) {
						vars.put(var, ((Boolean) val).booleanValue() ? "yes" : "no");
					} else
						vars.put(var, val.toString());

				} else
					isResolved = false;
			} else
				isResolved = false;
		}
		return isResolved;
	}

	private Transition getDefaultTransition(List trans) {
		Transition res = null;
		boolean doLoop = true;
		for (Iterator iter = trans.iterator(); doLoop && iter.hasNext();) {
			Transition t = (Transition) iter.next();
			if (t.isDefault()) {
				res = t;
				doLoop = false;
			}
		}
		// Falls back to the first transition, so this returns null only for an empty list, which
		// computeWorkflowPath never passes.
		if (res == null && trans.size() > 0)
			res = ((Transition) trans.get(0));
		return res;
	}

	/**
	 * Copies id, name and state, so later state changes on live activities do not show in
	 * snapshots or in callbacks already queued.
	 */
	private Activity[] makeImmutable(List newWfPath) {
		Activity[] res = new Activity[newWfPath.size()];
		int i = 0;
		for (Iterator iter = newWfPath.iterator(); iter.hasNext(); i++) {
			Activity a = (Activity) iter.next();
			res[i] = makeImmutable(a);
		}
		return res;
	}

	private Activity makeImmutable(Activity act) {
		return new ImmutableActivity(act.getId(), act.getName(), act.getState());
	}

	/**
	 * Activities that is deliverd to WF listeners in a call back is Immutables.
	 */
	private static class ImmutableActivity
			implements
				Activity {
		private static final long serialVersionUID = 3758850446635242879L;
		private String id;
		private String name;
		private String state;

		public ImmutableActivity(String id, String name, String state) {
			this.id = id;
			this.name = name;
			this.state = state;
		}

		public String getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public String getState() {
			return this.state;
		}

		/**
		 * Listeners get snapshots and cannot change workflow state through them.
		 */
		public void setState(String state) {
			throw new UnsupportedOperationException("Activiy is immutable");
		}

		public String toString() {
			return "Activity[" + id + "," + name + "," + state + "]";
		}
	}

	/**
	 * Each task carries one event for one listener, so an exception from one listener is logged
	 * without stopping delivery to the others. A changeMode outside 0 to 2 does nothing.
	 */
	private static class ActivityCallbackTask
			implements
				Runnable {
		private WorkflowListener listener = null;
		// 0 = insert, 1 = remove, 2 = change
		private int changeMode = 0;
		private Activity act = null;
		private Activity insertAfterAct = null;

		public ActivityCallbackTask(WorkflowListener listener, int changeMode,
				Activity act, Activity insertAfterAct) {
			this.listener = listener;
			this.changeMode = changeMode;
			this.act = act;
			this.insertAfterAct = insertAfterAct;
		}

		public void run() {
			try {
				switch (changeMode) {
					case 0 :
						listener.insert(act, insertAfterAct);
					break;
					case 1 :
						listener.remove(act);
					break;
					case 2 :
						listener.activityChanged(act);
					break;
				}
			} catch (Exception e) {
				log
						.error(
								"Could not notify workflow change through callback listener",
								e);
			}

		}
	}

	/**
	 * Queues one task per listener with its own immutable copy of the activity.
	 */
	protected void postActivityChange(final Activity act) {
		for (Iterator it = workflowListeners.iterator(); it.hasNext();) {
			final WorkflowListener listener = (WorkflowListener) it.next();
			if (log.isDebugEnabled())
				log.debug("Activity Change:" + act.toString());
			if (!isCleanupInvoked()) {
				Runnable task =
						new ActivityCallbackTask(listener,
								2,
								makeImmutable(act), null);
				callBackThreadPool.invokeLater(task);
			}
		}
	}

	/**
	 * The activity is copied, but actAfter is passed on as given.
	 */
	protected void postActivityInsert(final Activity act, final Activity actAfter) {
		for (Iterator it = workflowListeners.iterator(); it.hasNext();) {
			final WorkflowListener listener = (WorkflowListener) it.next();
			if (log.isDebugEnabled())
				log.debug("Activity Insert:" + act.toString() + " after:"
						+ actAfter);
			if (!isCleanupInvoked()) {
				Runnable task =
						new ActivityCallbackTask(listener,
								0,
								makeImmutable(act), actAfter);
				callBackThreadPool.invokeLater(task);
			}
		}
	}

	protected void postActivityRemove(final Activity act) {
		for (Iterator it = workflowListeners.iterator(); it.hasNext();) {
			final WorkflowListener listener = (WorkflowListener) it.next();
			if (log.isDebugEnabled()) log.debug("Activity Remove:" + act.toString());
			if (!isCleanupInvoked()) {
				Runnable task =
						new ActivityCallbackTask(listener,
								1,
								makeImmutable(act), null);
				callBackThreadPool.invokeLater(task);
			}
		}
	}

	protected AbstractWFModel getModel() {
		return model;
	}

	/**
	 * Takes effect only between models: models already committed stay committed, and the success
	 * step that marks activities OK_COMMITTED is skipped.
	 */
	public void abort() {
		isCommitAborted = true;
	}

	/**
	 * Requires a non-empty snapshot. It maps the snapshot's last entry back to the live activity,
	 * because snapshot copies reject setState.
	 */
	private Activity getLastActivity() {
		Activity last = currentWorkflowPath[currentWorkflowPath.length - 1];
		last = getActivity(last.getId());
		return last;
	}

	/**
	 * Commits each model in path order until aborted. On a commit failure, the activities of the
	 * failing attributes and the last activity are set to ERROR, the workflow is revalidated, and
	 * the exception is rethrown. In that case the in-progress flag is cleared as well.
	 */
	private void commit(IStatusFeedback fb, IMultiStatusFeedback mfb)
		throws CommitFailedException {
		// While this flag is set, cleanUp only records the request; commit performs the cleanup
		// when it finishes.
		setCommitInProgress(true);
		for (Iterator iter = modelCommitList.iterator(); !isCommitAborted
				&& iter.hasNext();) {
			AbstractWFModel model = (AbstractWFModel) iter.next();
			try {
				if (fb != null) model.commit(fb);
				else
					model.commit(mfb);
			} catch (CommitFailedException e) {
				List failingAtts = e.getFailingAttributes();
				for (Iterator it = failingAtts.iterator(); it.hasNext();) {
					ModelAttribute att = (ModelAttribute) it.next();
					// The attribute's activity group is used as the activity id.
					Activity act = getActivity(att.getActivityGroup());
					act.setState("ERROR");
				}
				Activity lastAct = getLastActivity();
				lastAct.setState("ERROR");
				// Revalidation lets listeners receive change events for the ERROR states before
				// the exception propagates.
				validateWorkflow();
				setCommitInProgress(false);
				if (isCleanupInvoked()) cleanUp();
				throw e;
			}
		}
		// Only a run that was never aborted marks every activity in the snapshot OK_COMMITTED.
		// Revalidation then posts the resulting changes, followed by a separate COMMITTED state
		// event.
		if (!isCommitAborted) {
			for (int i = 0; i < currentWorkflowPath.length; i++) {
				Activity imAct = currentWorkflowPath[i];
				Activity act = getActivity(imAct.getId());
				act.setState("OK_COMMITTED");
			}
			validateWorkflow();
			postWorkflowState("COMMITTED");
		}
		setCommitInProgress(false);
		if (isCleanupInvoked()) cleanUp();
	}

	public void commit(IStatusFeedback fb)
		throws CommitFailedException {
		commit(fb, null);
	}

	public void commit(IMultiStatusFeedback mfb)
		throws CommitFailedException {
		commit(null, mfb);
	}

	public synchronized Object create(String id, Object value)
		throws SystemException {
		Object res = model.create(id, value);
		validateWorkflow();
		return res;
	}

	public synchronized void delete(String id, Object value)
		throws SystemException {
		model.delete(id, value);
		validateWorkflow();
	}

	/**
	 * Example: context "order" with id "qty" gives "order.qty"; if either is null, the id is
	 * returned unchanged.
	 */
	private String resolveId(Object context, String id) {
		if (context != null && id != null)
			id = context.toString() + "." + id;
		return id;
	}

	public Object get(Object context, String id)
		throws SystemException {
		id = resolveId(context, id);
		return get(id);
	}

	public Object get(String id)
		throws SystemException {
		return get(id, (IStatusFeedback) null);
	}

	public Object get(String id, IStatusFeedback fb)
		throws SystemException {
		return get(id, fb, null);
	}

	public Object get(String id, IMultiStatusFeedback fb)
		throws SystemException {
		return get(id, null, fb);
	}

	private synchronized Object get(String id, IStatusFeedback fb,
			IMultiStatusFeedback mfb) {
		long t1 = System.currentTimeMillis();
		Object val = null;
		AbstractWFModel model = getModelForAttribute(id);
		if (model != null) {
			ModelAttribute att = model.getAttribute(id);
			if (att != null) {
				if (fb != null) val = att.getValue(fb);
				else if (mfb != null)
					val = att.getValue(mfb);
				else
					val = att.getValue();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("GET ["
					+ Duration.asString(System.currentTimeMillis() - t1)
					+ "] Id=" + id + " Value="
					+ ((val == null) ? "null" : val.toString()));
		}
		return val;
	}

	/**
	 * An id containing "::" is scoped, and the text after it is a subflow activity id; for
	 * example, "speed::S1" picks the engine registered for S1. An unscoped id uses this engine's
	 * model, or otherwise the first child model that has the attribute, in HashMap order. If no
	 * model has it, this engine's own model is returned.
	 */
	private AbstractWFModel getModelForAttribute(String attId) {
		AbstractWFModel model = null;
		int scopeIdx = attId.indexOf("::");
		if (scopeIdx != -1) {
			String subActId = attId.substring(scopeIdx + 2, attId.length());
			GenericEngine engine = getRegisteredEngine(subActId);
			model = engine.getModel();
		} else {
			// Default search for model is the model associated with engine for
			// _this_ workflow
			model = getModel();
			if (!model.hasAttribute(attId)) {
				// Search all registered engines
				boolean doLoop = true;
				for (Iterator iter = engineMap.values().iterator(); doLoop
						&& iter.hasNext();) {
					GenericEngine engine = (GenericEngine) iter.next();
					AbstractWFModel subModel = engine.getModel();
					if (subModel != null && subModel.hasAttribute(attId)) {
						model = subModel;
						doLoop = false;
					}
				}
			}
		}
		return model;
	}

	/**
	 * Looks in this process first, then recursively in each child engine, stopping at the first
	 * match.
	 */
	protected AbstractActivity getActivity(String actId) {
		AbstractActivity act = workflow.getProcess().getActivity(actId);
		if (act == null) {
			// Search all registered engines
			boolean doLoop = true;
			for (Iterator iter = engineMap.values().iterator(); doLoop
					&& iter.hasNext();) {
				GenericEngine engine = (GenericEngine) iter.next();
				act = engine.getActivity(actId);
				if (act != null) doLoop = false;
			}
		}
		return act;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * A workflow-affecting attribute disables everything after the current activity before the
	 * value is applied. Revalidation then re-enables the activities that follow from the new
	 * value.
	 */
	public synchronized void set(String attId, Object value)
		throws SystemException {
		long t1 = System.currentTimeMillis();
		if (log.isDebugEnabled()) log.debug("SET Id=" + attId + " Value=" + value);
		AbstractWFModel model = getModelForAttribute(attId);
		if (model != null) {
			ModelAttribute att = model.getAttribute(attId);
			validateDynamicAttributes(att);
			if (att.isWorkflowAffecting()) {
				String curActId = getCurrentActivity();
				disableAllActivitiesAfterActivity(curActId);
			}
			model.set(attId, value);
			validateWorkflow();
			if (log.isDebugEnabled()) {
				log.debug("SET ["
						+ Duration.asString(System.currentTimeMillis() - t1)
						+ "] OK");
			}
		} else {
			throw new ApplicationException("No model found for attribute "
					+ attId);
		}
	}

	private void validateDynamicAttributes(ModelAttribute att) {
	}

	/**
	 * Only activities after actId in the snapshot are touched, and nothing happens if actId is not
	 * found. The first following activity posts a change event only if neither its state nor its
	 * previous state is DISABLED. Every following activity that is not already DISABLED is
	 * disabled and has its attributes cleared.
	 */
	protected void disableAllActivitiesAfterActivity(String actId) {
		boolean foundActivity = false;
		boolean nextActivity = true;
		for (int i = 0; i < currentWorkflowPath.length; i++) {
			Activity imAct = currentWorkflowPath[i];
			if (!foundActivity && imAct.getId().equals(actId)) {
				foundActivity = true;
			} else if (foundActivity) {
				AbstractActivity act = getActivity(imAct.getId());
				if (nextActivity) {
					if ((!act.getState().equals("DISABLED"))
							&& (!act.getPreviousState().equals(
									"DISABLED"))) {
						act.setState("DISABLED");
						clearActivityAttributes(act.getId());
						postActivityChange(act);
					}
					nextActivity = false;
				}
				if (!act.getState().equals("DISABLED")) {
					act.setState("DISABLED");
					clearActivityAttributes(act.getId());
				}
			}
		}
	}

	private void clearActivityAttributes(String actId) {
		AbstractWFModel model = getModelForActivity(actId);
		model.clearAllActivityAttributes(actId);
	}

	/**
	 * For this process's own activities, returns the model assigned during path computation;
	 * otherwise returns the model of the child engine that owns the activity.
	 */
	private AbstractWFModel getModelForActivity(String actId) {
		AbstractWFModel model = null;
		AbstractActivity act = workflow.getProcess().getActivity(actId);
		if (act == null) {
			boolean doLoop = true;
			for (Iterator iter = engineMap.values().iterator(); doLoop
					&& iter.hasNext();) {
				GenericEngine engine = (GenericEngine) iter.next();
				act = engine.getActivity(actId);
				if (act != null) {
					model = engine.getModel();
					doLoop = false;
				}
			}
		} else {
			model = act.getModel();
		}
		return model;
	}

	/*
	 * Return all attributes for requested activity
	 */
	protected Set getActivityAttributes(String actId) {
		Set actAttSet = EMPTY_SET;
		AbstractActivity act = workflow.getProcess().getActivity(actId);
		if (act == null) {
			// Search all registered engines
			boolean doLoop = true;
			for (Iterator iter = engineMap.values().iterator(); doLoop
					&& iter.hasNext();) {
				GenericEngine engine = (GenericEngine) iter.next();
				act = engine.getActivity(actId);
				if (act != null) {
					AbstractWFModel model = engine.getModel();
					actAttSet =
							(model != null) ? model.getActivityAttributes(actId)
									: EMPTY_SET;
					doLoop = false;
				}
			}
		} else {
			// Activities of this process read from this engine's own model, not from the
			// activity's assigned model.
			actAttSet = getModel().getActivityAttributes(actId);
		}
		return actAttSet;
	}

	public void set(Object context, String id, Object value)
		throws SystemException {
		id = resolveId(context, id);
		set(id, value);

	}

	protected synchronized boolean isCommitInProgress() {
		return commitInProgress;
	}

	private synchronized void setCommitInProgress(boolean commitInProgress) {
		this.commitInProgress = commitInProgress;
	}

	/**
	 * Recomputes the workflow only when the activity uses the OK_WHEN_CURRENT strategy and is not
	 * yet OK.
	 */
	public synchronized void setCurrentActivity(String currentActivityId)
		throws SystemException {
		this.currentActivityId = currentActivityId;
		AbstractActivity curAct = getActivity(currentActivityId);
		if (curAct != null) {
			AbstractValidationStrategy strategy =
					curAct.getValidationStrategy();
			if (strategy != null
					&& strategy.getName().equals(
							AbstractValidationStrategy.OK_WHEN_CURRENT)
					&& !curAct.getState().equals("OK"))
				validateWorkflow();
		} else
			throw new ApplicationException(
					"Can not set current activity to " + currentActivityId
							+ " that do not exist in the workflow");
	}

	public synchronized String getCurrentActivity()
		throws SystemException {
		return currentActivityId;
	}

	public void cleanUp() {
		// Setting the flag first stops new callbacks from being queued. If a commit is running,
		// the rest of the cleanup waits until commit finishes.
		setCleanupInvoked(true);
		if (!isCommitInProgress()) {
			AbstractWFModel model = getModel();
			if (model != null) model.cleanUp();
			workflow.cleanUp();
			workflowListeners.clear();
			model = null;
			for (Iterator it = engineMap.values().iterator(); it.hasNext();) {
				GenericEngine engine = (GenericEngine) it.next();
				// Child engines are cleaned recursively, each applying the same commit-in-progress
				// check.
				engine.cleanUp();
			}
		}
	}

	public synchronized void setModel(AbstractWFModel model) {
		this.model = model;
		// The model initializes its attributes as soon as it is attached to the engine.
		model.initAttributes();
	}

	protected String getWorkflowId() {
		return workflowId;
	}

	protected String getWorkflowState() {
		return workflowState;
	}

	protected void setWorkflowState(String workflowState) {
		this.workflowState = workflowState;
	}

	/**
	 * Property change listeners are ignored; listeners registered with addWorkflowListener are the
	 * ones that receive events.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
	// Not in use
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
	// Not in use
	}
}
