package no.dravivio.im.common.wfm.oldimpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Process {
	/**
	 * Insertion order is kept, so getAllActivities and getFirstActivity follow the order
	 * activities were added.
	 */
	private Map	actMap			= new LinkedHashMap();
	/**
	 * Keyed by source activity id, each value is a map from target activity id to Transition, so
	 * one source holds at most one transition per target.
	 */
	private Map	transitionMap	= new HashMap();
	private GenericActivity	firstActivity	= null;
	
	public Process() {}
	
	public String toString()
	{
		return "Workflow process[#Activities:"+actMap.size()+","+actMap.toString()+","+transitionMap.toString()+"]";
	}

	public GenericActivity getActivity(String id) {
		return (GenericActivity) actMap.get(id);
	}
	
	/**
	 * Will return a list of split transitions, if no transitions exist, an empty list is returned.
	 */
	public List getSplitTransitions(String actId)
	{
		List res = null;
		Map m = (Map) transitionMap.get(actId);
		if ( m == null ) res = new ArrayList(0);
		else
		{
			Collection transCollection = m.values();
			res = new ArrayList(transCollection.size());
			res.addAll(transCollection);
		}
		return res;
	}
	
	/**
	 * Will return a list of split transitions, if no transitions exist, an empty list is returned.
	 */
	public List getSplitTransitions (GenericActivity activity)
	{
		String actId = activity.getId();
		return getSplitTransitions(actId);
	}
	
	public List getAllTransitions () {
		List trans = new ArrayList();
		Iterator iter = transitionMap.values().iterator();
		while (iter.hasNext())
		{
			Map	m = (Map) iter.next();
			
			Iterator it = m.values().iterator();
			while (it.hasNext())
			{
				Transition	t = (Transition) it.next();
				trans.add(t);
			}
		}
		return trans;
	}
	
	/**
	 * Returns the activity that no transition leads to. There may be several such activities, but this one is the first one.
	 * The result is cached after the first lookup.
	 */
	public GenericActivity getFirstActivity () {
		if (firstActivity == null)
		{
			// Works on a copy so removing targets leaves the real activity map intact. The cast
			// relies on LinkedHashMap being a HashMap, and the clone keeps insertion order.
			Map acts = (Map) ((HashMap)actMap).clone();
			List transList 	= getAllTransitions();
			Iterator iter = transList.iterator();
			while (iter.hasNext())
			{
				Transition t = (Transition) iter.next();
				String actToId = t.getToActivityId();
				// Removes every activity that some transition leads to; whatever remains has no
				// incoming transition.
				acts.remove(actToId);
			}
			Iterator it = acts.values().iterator();
			// Stays null when every activity is a target, and then the search runs again on the
			// next call.
			if (it.hasNext()) firstActivity = (GenericActivity) it.next();
		}
		
		return firstActivity;
	}
	
	public Map getActivityMap () {
		return actMap;
	}
	
	public GenericActivity[] getAllActivities (){
		GenericActivity[] l = new GenericActivity[actMap.size()];
		int i = 0;
		Iterator iter = actMap.values().iterator();
		while (iter.hasNext())
		{
			l[i] = (GenericActivity) iter.next();
			i++;
		}
		return l;
	}
	
	public void addActivity (GenericActivity activity)
	{
		actMap.put(activity.getId(), activity);
	}

	public void addTransition (Transition trans)
	{
		Map toMap = (Map) transitionMap.get(trans.getFromActivityId());
		if ( toMap == null )
		{
			toMap = new HashMap();
			transitionMap.put(trans.getFromActivityId(), toMap);
		}
		
		// A second transition between the same pair of activities replaces the first.
		toMap.put(trans.getToActivityId(), trans);
	}

	public Map getTransitionMap() {
		return transitionMap;
	}

	public void setTransitionMap(Map map) {
		transitionMap = map;
	}
	
	/**
	 * Overrides the computed start activity; an unknown id sets null, so the next getFirstActivity
	 * computes it again.
	 */
	public void setStartActivity (String activityId) {
		firstActivity = getActivity(activityId);
	}

}
