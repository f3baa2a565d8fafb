/*
 * Keeps a workflow's activities by id in the order they are added, and its transitions in a list.
 * The start activity and the transitions out of an activity are found by matching transition ids
 * against activity ids.
 */
package no.dravivio.im.common.wfm.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.im.common.wfm.oldimpl.Transition;

/**
 * The activities of a workflow process and the transitions between them.
 */
public class Process {

    /**
     * Adding an activity with an id that is already present replaces it, but it keeps its original
     * place in the order.
     */
    private final Map<String, AbstractActivity> activities = new LinkedHashMap<String, AbstractActivity>();
    private final List<Transition> transitions = new ArrayList<Transition>();

    public void addActivity(AbstractActivity activity) {
        activities.put(activity.getId(), activity);
    }

    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    public AbstractActivity getActivity(String id) {
        return activities.get(id);
    }

    public Iterator<AbstractActivity> getActivities() {
        return activities.values().iterator();
    }

    /**
     * @return the first activity (in definition order) that no transition leads to
     */
    public AbstractActivity getFirstActivity() {
        // The work is done on a copy, so removing the targets of transitions leaves the process
        // itself unchanged. For activities A, B and C with transitions A→B and B→C, only A is
        // left. If every activity is the target of a transition, the result is null.
        Map<String, AbstractActivity> acts = new LinkedHashMap<String, AbstractActivity>(activities);
        for (Transition t : transitions) {
            acts.remove(t.getToActivityId());
        }
        return acts.isEmpty() ? null : acts.values().iterator().next();
    }

    /**
     * @return the transitions leading out of the activity
     */
    public List getSplitTransitions(AbstractActivity activity) {
        List<Transition> result = new ArrayList<Transition>();
        for (Transition t : transitions) {
            // The activity's id is the receiver of equals, so a transition with a null from id is
            // simply not matched.
            if (activity.getId().equals(t.getFromActivityId())) {
                result.add(t);
            }
        }
        return result;
    }

    public String toString() {
        return "Process[" + activities.keySet() + "]";
    }
}
