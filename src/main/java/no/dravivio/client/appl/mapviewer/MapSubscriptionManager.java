/*
 * Tracks dynamic-data subscriptions made for a map so they can be removed later. subscribe
 * registers a listener with the DynamicDataService found through the ServiceLocator. It then
 * stores the returned id, together with the map components the subscription drives, under a
 * caller-supplied context key. unsubscribe, either for one context or for all of them, cancels
 * each subscription at the service and removes its components from the map.
 */
package no.dravivio.client.appl.mapviewer;

import com.loox.jloox.LxComponent;

import java.util.HashMap;
import java.util.Iterator;

import no.dravivio.bs.dyndata.DataSubscription;
import no.dravivio.bs.dyndata.DynamicDataListener;
import no.dravivio.bs.dyndata.DynamicDataService;
import no.dravivio.client.gui.map.AxxMap;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MOID;

public class MapSubscriptionManager {
	
	private AxxMap map;
	private DynamicDataService service;
	/**
	 * Maps a context object to the Node for the subscription made under it.
	 */
	private HashMap subscriptions = new HashMap();
	
	public MapSubscriptionManager(AxxMap map) {
		this.map = map;
		service = (DynamicDataService) ServiceLocator.getInstance().lookup("DynamicDataService", true);
	}
	
	/**
	 * 
	 * @param listener
	 * @param data
	 * @param moid
	 * @param context
	 * @param comp
	 * @return String the subscription id
	 */
	
	public String subscribe(DynamicDataListener listener, DataSubscription data, MOID moid, Object context, LxComponent[] comp) {
		String id = service.addSubscription(listener, data);
		
		Node node = new Node(id, moid, context, comp);
		// HashMap.put replaces any node already stored under an equal context, so only the newest
		// one is reached later by unsubscribe.
		subscriptions.put(context, node);
		Logger.getLogger().debug("Subscribing to " + node.id);
		
		return id;
	}
	
	/**
	 * Tears down every stored node and only then empties the map; removing entries inside the loop
	 * would invalidate the iterator.
	 */
	public void unsubscribe() {
		Iterator iter = subscriptions.values().iterator();
		
		while(iter.hasNext()) {
			unsubscribe((Node) iter.next());
		}
		
		subscriptions.clear();
	}
	
	/**
	 * An unknown context yields a null node, which the private overload ignores, and the remove
	 * then changes nothing.
	 */
	public void unsubscribe(Object context) {
		Node node = (Node) subscriptions.get(context);
		unsubscribe(node);
		
		subscriptions.remove(context);
	}
	
	/**
	 * Cancels the subscription at the service first, then removes its components from the map; a
	 * null component array means there is nothing to remove.
	 */
	private void unsubscribe(Node node) {
		if(node != null) {
			Logger.getLogger().debug("Removing subscription " + node.id);
			service.removeSubscription(node.id);
			
			if(node.objects != null) {
				for(int i=0; i<node.objects.length; i++) {
					map.remove(node.objects[i]);
				}
			}
		}
	}
	
	/**
	 * Record of one subscription: the service id plus the map components that belong to it.
	 */
	private class Node {
		public String id;
		public MOID moid;
		public Object context;
		public LxComponent[] objects;
		
		public Node(String id, MOID moid, Object context, LxComponent[] objects) {
			this.id = id;
			this.moid = moid;
			this.context = context;
			this.objects = objects;
		}
	}
	
}
