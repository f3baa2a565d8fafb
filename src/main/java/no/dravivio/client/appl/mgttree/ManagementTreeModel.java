package no.dravivio.client.appl.mgttree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.mgt.MOID;

public class ManagementTreeModel extends DefaultTreeModel {
	
	private MOIDTreeNode hilightedNode;
	
	/**
	 * Taken from the root passed by the default constructor; setTree with a null id replaces it.
	 */
	private MOIDTreeNode root = (MOIDTreeNode)getRoot();
	private ManagementTreeQueryNode rootQueryNode;
	
	private ApplicationContext appContext;
	
	// if caching is enabled, no nodes will be closed
	public static boolean cached = true;
	// if sorted is enabled, nodes will be sorted
	public static boolean sorted = true;
	// when sorting we allow duplicates if set to true
	public static boolean duplicates = false;
		
	
	public ManagementTreeModel() {		
		super(new MOIDTreeNode("<root>", null, null));
	}
	
	public ManagementTreeModel(ApplicationContext appContext) {
		this();		
		this.appContext = appContext;
	}
	
	/**
	 * set the current tree
	 * @param id the id of the tree to set as current, can be null
	 */
	public void setTree(String id) {
		if( id != null ) {
			ManagementTreeXmlParser p = new ManagementTreeXmlParser(id);
			this.rootQueryNode = p.getRoot();
			root.setManagementTreeQueryNode(rootQueryNode);		
			root.setMOID(rootQueryNode.getMoid());
			// When the tree definition gives no root MOID, the environment value TREE.ROOT is
			// used.
			if( root.getMOID() == null ) {
				MOID rootMoid = (MOID)Env.getInstance().getObject("TREE.ROOT");
				root.setMOID(rootMoid);
			}			
			root.invalidate();
			setRoot(root);
			// Listeners are told the whole structure changed before the root reloads itself.
			this.nodeStructureChanged(this.root);
			root.refresh(this);
		} else {			
			// none
            root = new MOIDTreeNode("", null);
			setRoot(root);
			this.nodeStructureChanged(root);
		}
	}
	
	public void invalidate() {
		this.root.invalidate();
	}
	
	
   
	/**
	 * we get a TreePath back based on navigation of the address
	 * @param address the address to parse
	 * @param acceptPartial true if the path we find might not lead to the end of the address, false if we want the path to go the goal
	 * @return Treepath to path represented by the address
	 */
	public TreePath getPathToAddress(MOIDPath address, boolean acceptPartial) {
		TreePath path = null;
		MOID item = null;
		MOIDTreeNode node = root;
		Enumeration en;
		int level = 0;
		for (int i = 0; i < address.getSize(); i++) {
		  item = address.get(i);
		  // The first address element must equal the root MOID, otherwise no path is returned.
		  if( i == 0 ) {
		  	// compare root
		  	if( !item.equals(node.getMOID())) {
		  		node = null;
		  		break;
		  	}
		  } else {
		    // Compare children
		    boolean found = false;
		    en = node.children();
		    // without partial paths the node is reset to null until a match is found
		    if( !acceptPartial ) {
		    	node = null;
		    }
		    while (en.hasMoreElements()) {
		       MOIDTreeNode n = (MOIDTreeNode) en.nextElement();
		       if (item.equals(n.getMOID())) {
		           found = true;
		           node = n;
		           break;
		       }
		    }
	    	// With acceptPartial true, node still holds the last match after a miss, and the loop
	    	// continues from that node, so later elements are looked up among its children and a
	    	// partial path can result.
	    	if (!found && node == null) {
	    	  break;
	    	}
		  }
		  level++;
		}
		if (node != null) {
		  path = new TreePath(node.getPath());
		}
		return path;
	}
	
	public void close(MOIDTreeNode node) {
		if( !cached ) {
			invalidate(node);
		}
	}
	
	/**
	 * A null address refreshes from the root; an address that does not fully resolve passes a null
	 * node on to refresh.
	 */
	public MOIDTreeNode refresh(MOIDPath address) {
		MOIDTreeNode node = null;
		if( address != null ) {
			TreePath path = getPathToAddress(address, false);
			if( path != null ) {			
				node = (MOIDTreeNode)path.getLastPathComponent();
			}
		} else {
			node = this.root;
		}
		refresh(node);
		refreshNodes(node);
		return node;
	}
	/**
	 * Refresh the current management node
	 */
	public void refresh(MOIDTreeNode node) {							
		// While caching is on, refresh leaves nodes valid and only refreshNodes reloads them.
		if( !cached ) {			
			try {
				node.invalidate();
			} catch( Throwable t ) {
				String msg = "Failed invalidating node in refresh method " + node;
				Logger.getLogger().error(msg, new ApplicationException(msg, t));
			}			
		}
	}
	
	public void refreshNodes(MOIDTreeNode node) {
		try {
			node.refresh(this);
		} catch( Throwable t ) {
			String msg = "Failed refreshing node " + node;
			Logger.getLogger().error(msg, new ApplicationException(msg, t));
		}
	}
	
	/**
	 * Invalidate the node 
	 * @param node the node to invalidate
	 */
	public void invalidate(MOIDTreeNode node) {
		if( node != null ) {
			// Listeners are notified only when invalidate reports that the node changed.
			if( node.invalidate()) {
				this.nodeStructureChanged(node);
			}
		}
	}
	/**
	 * Finds a node with the given MOID data
	 * @param moid the moid to find
	 * @return a list of all found nodes
	 */
	public ArrayList findNodes(MOID moid) {
		return root.findNodes(moid, new ArrayList());
	}
	
	/**
	 * Retrieves a list of all the nodes with this moid
	 * @param moid the moid to search for
	 * @return a list of found moid tree nodes
	 */
	public ArrayList getAllNodesWith(MOID moid) {
		ArrayList list = null;
		if( moid != null  ) {
			list = new ArrayList();
			getAllNodesWith(moid, root, list);
		}
		return list;
	}
		
	private void getAllNodesWith(MOID moid, MOIDTreeNode node, ArrayList list) {
		if( node.getMOID() != null && node.getMOID().equals(moid)) {
			list.add(node);
		}
		if( node.getChildCount() > 0 ) {
			Enumeration en = node.children();
			while( en.hasMoreElements() ) {
				MOIDTreeNode n = (MOIDTreeNode)en.nextElement();
				getAllNodesWith(moid, n, list);
			}
		}
	}
	/**
	 * finds out if the current path exists
	 * @param p the path to find, may be any depth
	 * @return true if the path is null or exists in the tree
	 */
	public boolean isValid(TreePath p) {
		if( p != null ) {
			MOIDTreeNode search = root;
			MOIDTreeNode node = (MOIDTreeNode)p.getPathComponent(0);
			if( node != search ) {
				return false;
			} else {
				for( int i = 1; i < p.getPathCount(); i++ ) {
					node = (MOIDTreeNode)p.getPathComponent(i);
					if( !search.isNodeChild(node) || !search.isValid() ) {
						return false;
					}	
					search = node;
				}
			}
		}	
		return true;
	}
	
	/**
	 * sets the node as the hilighted node
	 * @param moidNode the node to hilight
	 */
	public void setHilightNode(MOIDTreeNode moidNode) {
		if( hilightedNode != moidNode ) {
			if( hilightedNode != null ) {
				hilightedNode.setHilighted(false);
				nodeChanged(hilightedNode);
			}
			hilightedNode = moidNode;
			if( hilightedNode != null ) {
				hilightedNode.setHilighted(true);
				nodeChanged(hilightedNode);
			}
		}
	}
	
	/**
	 * checks and sees if the node is resorted, this should only happen if sorting is done
	 * @param moid the moid of the node that has changed
	 */
	public void checkForPossibleReSort(GUIMOID moid) {
		ArrayList l = findNodes(moid);
		Iterator i = l.iterator();
		while( i.hasNext()) {
			MOIDTreeNode node = (MOIDTreeNode)i.next();
			MOIDTreeNode parent = (MOIDTreeNode)node.getParent();
			// Each parent re-inserts its copy of the node so sorted order reflects the change; the
			// root has no siblings to be sorted among.
			if (parent != null)
				parent.reInsert(node, this);
		}
	}
	
	 
}
