/*
 * Turns management notifications into delayed refreshes of the nodes shown by a
 * ManagementTreePanel. A notification marks each affected node invalid, records it in refreshMap
 * with the current time while holding lock, and makes sure the repeating timer is running. On each
 * tick, under the same lock, the timer removes the nodes that have waited long enough and posts
 * their refresh to the invoke-later processor. After a node is refreshed, the panel's selection is
 * also refreshed if it is that node and matches the location bar. The timer stops itself once the
 * map is empty.
 */
package no.dravivio.client.appl.mgttree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.AxxLocationbar;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.SingleNotifListener;
import no.dravivio.mgt.notification.StateChangeNotification;
import no.dravivio.mgt.relation.RelationCreatedNotification;
import no.dravivio.mgt.relation.Role;

public class ManagementTreeEventHandler extends SingleNotifListener implements ICleanUp {

	/**
	 * Keys and values read from a StateChangeNotification map: SOURCE holds the MOID, and
	 * TREE_TYPE_EVENT holds CLOSE_EVENT or RECURSIVE_REFRESH_EVENT. Any other type value does
	 * nothing.
	 */
	public static final String SOURCE = "Source";	
	public static final String TREE_TYPE_EVENT = "TreeTypeEvent";
	public static final String CLOSE_EVENT = "CloseEvent";
	public static final String RECURSIVE_REFRESH_EVENT = "RecursiveRefreshEvent";
		
	private ManagementTreePanel panel;
	
	/**
	 * Nodes waiting to be refreshed, each mapped to the time it was queued. It is read and written
	 * only inside synchronized(lock) blocks and is drained by the timer.
	 */
	private OrderedMap<MOIDTreeNode, Long> refreshMap = new OrderedMap<MOIDTreeNode, Long>();
	private Object lock = new Object();
	/**
	 * Timer interval. A queued node must also wait longer than refreshMs-200 ms before it is
	 * refreshed.
	 */
	private int refreshMs = 1000;
	
	/**
	 * creates a new event handler for the tree
	 * @param panel the panel we get our events for
	 */
	public ManagementTreeEventHandler(ManagementTreePanel panel) {
		this.panel = panel;
		// Field initializers run before this body, and refreshMs comes before timer, so the timer
		// already has its 1000 ms delay. Repeating keeps it polling until the map is empty.
		this.timer.setRepeats(true);		
	}
	
	/**
	 * Queues every node showing parentMoid that is expanded and not already refreshing. It returns
	 * true when any node shows the MOID, even if none of them was queued.
	 */
	private boolean searchAndRefreshNodes(MOID parentMoid) {
		ManagementTreeModel model = this.panel.getModel();
		ArrayList<MOIDTreeNode> list = model.findNodes(parentMoid);
		if( list != null && list.size() > 0 ) {
			for( int i = 0; i < list.size(); i++ ) {
				MOIDTreeNode node = list.get(i);
				// if its expanded, we refresh 
				if( node.isExpanded() && !node.isRefreshing() ) {
					synchronized( lock ) {
						node.setInvalid();
						this.refreshMap.put(node, new Long(System.currentTimeMillis()));	
						// The timer is started through the invoke-later processor rather than
						// directly on the notifying thread.
						ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
							public void run() {
								if( !timer.isRunning() ) {
									timer.start();
								}	
							}
						});
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Walks up the parent chain of childMoid. For each parent MOID it queues the expanded nodes
	 * whose query could produce childMoid, then recurses into that parent's own parents. The walk
	 * ends when a parent list is null or empty.
	 */
	private void searchParentsAndRefreshNodes(MOID childMoid, MOIDList plist) {
		ManagementTreeModel model = this.panel.getModel();
		if( plist != null && plist.size() > 0 ) {
			for( int i = 0; i < plist.size(); i++ ) {
				MOID m = plist.getMOID(i);
				ArrayList<MOIDTreeNode> list = model.findNodes(m);
				if( list != null && list.size() > 0 ) {
					// if any of the elements can, with the help of a query result in the above moid as a result we have to refresh if its expanded
					for( int j = 0; j < list.size(); j++ ) {
						MOIDTreeNode node = list.get(j);
						ManagementTreeQueryNode qn = node.getQueryNode();
						if( qn.queryCanResultIn(childMoid) ) {
							if( node.isExpanded() && !node.isRefreshing() ) {
								synchronized( lock ) {
									node.setInvalid();
									this.refreshMap.put(node, new Long(System.currentTimeMillis()));
									// Unlike the other paths, this one starts the timer directly,
									// while still holding the lock.
									if( !timer.isRunning() ) {
										timer.start();
									}
								}
							}
						}
					}
				}
				MOIDList pplist = MgtUtil.getInstance().getImmediateParents(m);
				searchParentsAndRefreshNodes(childMoid, pplist);
			}
		}
	}
	
	/**
	 * We receive notifications of state change type and relation changes
	 */
	public void handleNotification(Notification notification, Object extra) {
		// State change events carry tree commands. Any other notification is treated as a relation
		// change described by its RoleList.
		if( notification instanceof StateChangeNotification ) {
			Map map = ((StateChangeNotification)notification).getMap();
			Object source = map.get(SOURCE);
			Object type = map.get(TREE_TYPE_EVENT);
			if( source instanceof MOID) {				
				if( type.equals(CLOSE_EVENT) ) {
					this.panel.collapse((MOID)source);					
				} else if( type.equals(RECURSIVE_REFRESH_EVENT) ) {					
					synchronized( lock ) {

						ManagementTreeModel model = this.panel.getModel();
						ArrayList list = model.findNodes((MOID)source);
						if( list != null && list.size() > 0 ) {
							for( int i = 0; i < list.size(); i++ ) {
								MOIDTreeNode node = (MOIDTreeNode)list.get(i);								
								ArrayList treeNodes = node.findChildren(false);
								// add the node itself at the front
								treeNodes.add(0, node);
								for( int ii = 0; ii < treeNodes.size(); ii++ ) {
									node = (MOIDTreeNode)treeNodes.get(ii);
									// A node is queued if it is expanded or has no children. A
									// collapsed node that has children is skipped, so its hidden
									// subtree is not reloaded.
									if( !node.isRefreshing() && ( node.isExpanded() || !node.hasChildren() ) ) {
										node.setInvalid();
										this.refreshMap.put(node, new Long(System.currentTimeMillis()));
										if( !timer.isRunning() ) {
											timer.start();
										}
									}
								}
							}
						}					
					}
				}
			}
			
		} else {
			// check for which type of change
			// we read the role list
			Role[] roles = (Role[])notification.get("RoleList"); 
			// Picks the MOIDs with the child and parent roles, and stops scanning once both are
			// found. If either role is missing, nothing is refreshed.
			if( roles != null && roles.length > 0 ) {
				MOID childMoid = null;
				MOID parentMoid = null;
				for( int i = 0; i < roles.length; i++ ) {
					Role r = roles[i];
					if( r.getName().equals("child")) {
						childMoid = r.getRoleValue();
					} else if( r.getName().equals("parent")) {
						parentMoid = r.getRoleValue();
					}
					if( childMoid != null && parentMoid != null ) {
						break;
					}
				}
				ManagementTreeModel model = this.panel.getModel();
				if( childMoid != null && parentMoid != null ) {
					// A new relation is shown by refreshing the expanded nodes of the parent.
					if( notification instanceof RelationCreatedNotification ) {	
						searchAndRefreshNodes(parentMoid);
						MgtUtil.getInstance().getImmediateParents(parentMoid);
					} else {
						// For other relation notifications, each node that shows the child has its
						// tree parent queued, if that parent is expanded.
						ArrayList list = model.findNodes(childMoid);
						if( list != null && list.size() > 0 ) {
							for( int i = 0; i < list.size(); i++ ) {
								MOIDTreeNode node = (MOIDTreeNode)list.get(i);								
								node = (MOIDTreeNode)node.getParent();
								// if its expanded, we refresh 
								if( node.isExpanded() && !node.isRefreshing() ) {
									synchronized( lock ) {
										node.setInvalid();
										this.refreshMap.put(node, new Long(System.currentTimeMillis()));
										ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
											public void run() {
												if( !timer.isRunning() ) {
													timer.start();
												}	
											}
										});
									}
								}
							}
						}
					}
				}
			}						
		}
	}
	
	
	private Timer timer =  new Timer(this.refreshMs, new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			synchronized(lock) {
				if( refreshMap.isEmpty()) {
					timer.stop();
				} else {
					// run through the map looking for nodes older than refresh time
					// remove those that fall into that time category					
					final ManagementTreeModel model = panel.getModel();
					Iterator<MOIDTreeNode> i = refreshMap.keySet().iterator();
					final long now = System.currentTimeMillis();
					while( i.hasNext()) {
						MOIDTreeNode node = i.next();
						if( !node.isDead()) {
							Long time = refreshMap.get(node);
							// Example: a node queued at 10000 with refreshMs 1000 becomes due when
							// now is above 10800. A tick at 10500 leaves it in place, and the tick
							// at 11500 refreshes it.
							if( time + (refreshMs-200) < now) {
								final JTree tree = panel.getTree();								
								// The selection is captured now, so the later check compares
								// against the selection as it was when the refresh was scheduled.
								final TreePath p = tree.getSelectionPath();
								// remove before request then we get a change to possibly refresh again
								i.remove();
								final MOIDTreeNode tnode = node;
								ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable(){

									public void run() {
										// refresh only invalidates when the model is not cached.
										// refreshNodes then reloads the node.
										model.refresh(tnode);
										model.refreshNodes(tnode);
										AxxLocationbar loc = panel.getApplicationContext().get(AxxLocationbar.class);
										if( loc != null ) {
											Address a = (Address)loc.getSelectedItem();
											if( a != null ) {
												if( a.getPath() != null && p != null ) {
													String path = a.getPath();
													String selectPath = panel.getSelectedAddress().toString();
													boolean pathIsSame = (path != null && path.equals(selectPath));
													// The panel's selection is refreshed only when the
													// selected tree node is the one just reloaded and
													// the location bar shows the panel's selected
													// address.
													if( p.getLastPathComponent() == tnode && pathIsSame ) {
														panel.refreshSelected(false);
													}
												}
											}
										}
									}
								});
							}
						}
					}
				}
			}
		}} );
		
	/**
	 * Stops polling and releases the timer.
	 */
	public void cleanUp() {
	    this.timer.stop();
	    this.timer = null;
	}
}
