/*
 * Describes one node of a management tree and runs its query to produce the MOIDs listed beneath a
 * tree item. A parent calls queryAllNodes, which hands each child to doQuery with either the
 * child's own fromMoid or the instance passed in. Q_QUERY children look up instances of their moid
 * through the management service. Q_RELATION and Q_RECURSIVE children follow relations from that
 * instance through the relation service. Every candidate must pass the exclude list, and relation
 * results must also pass the filter. When a qNodes list is given, each added MOID gets one entry
 * naming the node that produced it, so the two lists grow in step.
 */
package no.dravivio.client.appl.mgttree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.dravivio.client.gui.configuration.ConfigUtils;
import no.dravivio.client.util.MOIDContext;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.relation.RelationResult;

/**
 * A node of a management tree definition: root, folder, query,
 * relation or recursive relation query.
 */
public class ManagementTreeQueryNode {
	private Logger log = Logger.getLogger();
	public static final int Q_ROOT = 0;
	public static final int Q_FOLDER = 1;
    public static final int Q_QUERY = 2;
    public static final int Q_RELATION = 3;
    public static final int Q_RECURSIVE = 4;
    /**
     * Wildcard that replaces any empty class, relation name or role, and that marks a prefix when
     * it ends a query's object id.
     */
    public static final String ANY = "*";
    private int type;
	/**
	 * Child nodes in the order they were added; a Q_RECURSIVE node also holds itself here.
	 */
	private List<ManagementTreeQueryNode> queries = new ArrayList<ManagementTreeQueryNode>();
    private ManagementTreeQueryNode parentNode;
    private MOID fromMoid;
    private MOID moid;
    private List<String> filter;
    private String parentClass;
    private String tName;
    private String tFromRole;
    private String tToRole;
    private List<String> classes;
    /**
     * Depth handed to the relation service for Q_RELATION only; Q_RECURSIVE does not pass it.
     */
    private int maxDepth = 1;
    /**
     * Stays null until the first addExclude, so passExcludes and processExcludes skip all checks
     * on nodes without excludes.
     */
    private List<ExcludeInfo> exclude;
    
    public static class ExcludeInfo {
    	String className;
    	String oid;
    	private String condition;
    	
        /**
         * A condition not starting with "%" is made relative to the candidate, e.g. "x" is stored
         * as "%MOID%.x". A null argument leaves the current condition unchanged.
         */
        public void setCondition(String c) {
        	if (c != null && !c.startsWith("%")) {
        	    condition = "%MOID%."+c;
        	} else if (c != null) {
        	    condition = c;
        	}
        }
        
        public String getCondition() {
        	return condition;
        }
    }
    
    /**
     * A recursive node adds itself as its own child, so queryAllNodes on it repeats its relation
     * query from the instance it is given. This sets parentNode to the node itself until a
     * parent's addQuery overwrites it.
     */
    public ManagementTreeQueryNode(int type) {
    	this.type = type;
    	if (type == Q_RECURSIVE) addQuery(this);
    }
    
    public boolean hasQuery() {
        return queries.size()>0;
    }
    
    
    public void setMoid(MOID moid) {
        this.moid = moid;
    }
    
    public MOID getMoid() {
        return this.moid;
    }
    
    /**
     * A null or empty class becomes ANY, an empty oid becomes null, and a RID is built only from a
     * non-empty rid string.
     */
    public void setMoid(String mClass, String mOid, String mRid) {
        RID rid = null;
        if (mClass == null || mClass.length() == 0) mClass = ANY;
        if (mOid == null || mOid.length() == 0) mOid = null;
        if (mRid != null && mRid.length() > 0) rid = new RID(mRid);
        
        this.moid = new MOID(mClass, mOid, rid);
    }

    public void setFromMoid(MOID fromMoid) {
        this.fromMoid = fromMoid;
    }
    
    public void setFromMoid(String mClass, String mOid, String mRid) {
        RID rid = null;
        if (mClass == null || mClass.length() == 0) mClass = ANY;
        if (mOid == null || mOid.length() == 0) mOid = null;
        if (mRid != null && mRid.length() > 0) rid = new RID(mRid);
        
        this.fromMoid = new MOID(mClass, mOid, rid);
    }

    public void setParent(String className) {
        this.parentClass = className;
    }
    
    public boolean isFolder() {
    	return type == Q_FOLDER;
    }

    public boolean isRoot() {
    	return type == Q_ROOT;
    }

    /**
     * Each null or empty part becomes ANY, so an unset name or role reaches the relation service
     * as the wildcard.
     */
    public void setType(String name, String fromRole, String toRole) {
        this.tName = name;
        if (tName == null || tName.length() == 0) {
            tName = ANY;
        }
        this.tFromRole = fromRole;
        if (tFromRole == null || tFromRole.length() == 0) {
            tFromRole = ANY;
        }
        this.tToRole = toRole;
        if (tToRole == null || tToRole.length() == 0) {
            tToRole = ANY;
        }
    }
    
    /**
     * Also sets the child's back link, which the XML parser follows to restore its current node
     * when a tag ends.
     */
    public void addQuery(ManagementTreeQueryNode n) {
    	queries.add(n);
    	n.parentNode = this;
    }

    public ManagementTreeQueryNode getParentNode() {
        return parentNode;
    }
    
    /**
     * Every child appends to one shared list, so results come back grouped in child order. A child
     * with its own fromMoid ignores fromIns.
     */
    public MOIDList queryAllNodes(MOID fromIns, List<ManagementTreeQueryNode> qNodes) {
    	MOIDList list = new MOIDList();
    	Iterator<ManagementTreeQueryNode> i = queries.iterator();
    	while (i.hasNext()) {
    		ManagementTreeQueryNode tqn = i.next();
            // If the "from" MOID was set in query node, use it
            MOID from = (tqn.fromMoid != null) ? tqn.fromMoid : fromIns;
    		tqn.doQuery(from, list, qNodes);
    	}
    	return list;
    }
    
    /**
     * Appends to list, creating it when null, and returns it. Q_ROOT, Q_FOLDER and unknown types
     * add nothing.
     */
    public MOIDList doQuery(MOID fromIns, MOIDList list, List<ManagementTreeQueryNode> qNodes) {
    	if (list == null) list = new MOIDList();

    	switch (type) {
    	case Q_QUERY:
            // Create a list of all instances for given moid
    		if (moid != null) {
    			// For Q_QUERY, fromIns is not used; moid itself, possibly with ANY as its class,
    			// is the query.
    			MOIDList instances = MgtUtil.getInstance().getMgtService().queryMBeans(moid);
    			if (instances != null && instances.size() > 0) {
                    // Remove exclude items
                    processExcludes(instances);

    		    	// Add the found instances to main list
    		    	list.addAll(instances);
    		    	// One reference to this node per instance added keeps qNodes aligned with the
    		    	// entries just appended to list.
    		    	if (qNodes != null) {
        		    	// Add this query object to every instance in the list
        		    	for (int i=0; i<instances.size(); i++) {
    	    	    		qNodes.add(this);
        		    	}
    				}
    			}
    		}
    		break;
    	case Q_RELATION:
    		if (moid != null) {
    			try {
                    // Uses the classes given through addClass, or the moid's own class when none
                    // were added.
                    String cls[] = getClasses();

    				RelationResult[] res = MgtUtil.getInstance().getRelationService()
                                                  .getReferencedMBeans(tName, tFromRole, fromIns, tToRole, cls, maxDepth);
    				if (res != null) {
    					for (int i=0; i<res.length; i++) {
    						MOID resMoid = res[i].getMOID();
    						// Always use moid from query as filter
    						boolean add = passExcludes(resMoid);
    						// A result is kept only if its object id matches the query's. A
    						// trailing ANY makes this a prefix test, so "eth*" keeps "eth0" and
    						// "eth12"; otherwise the ids must be equal. A query moid without an
    						// oid skips this test.
    						if (add && moid.getObjectId() != null) {
    							String oid = moid.getObjectId().toString();
    							if (oid.endsWith(ANY)) {
        							if (!resMoid.getObjectId().toString().startsWith(oid.substring(0, oid.length()-1))) {
        								add = false;
        							}
    							} else {
    								if (!resMoid.getObjectId().toString().equals(oid)) {
    									add = false;
    								}
    							}
    						}
    						if (add) add = passFilter(resMoid);
    						if (add) {
    							list.add(resMoid);
    		    				if (qNodes != null) qNodes.add(this);
    						}
    					}
    				}
    			} catch (Throwable t) {
                    Logger.getLogger().error("Unable to query for relation", t);
    			}
    		}
    		break;
    	case Q_RECURSIVE:
    		if (moid != null) {
				// Narrows the lookup only by the moid's class; neither the class list nor maxDepth
				// is passed here.
				String toClass = null;

    			// If we have a MOID defined in moid, query for all instances
    			if (moid != null) toClass = moid.getClassname();
    			// query all possible instances
                try {
					RelationResult[] res = MgtUtil.getInstance().getRelationService()
                                                  .getReferencedMBeans(tName, tFromRole, fromIns, tToRole, toClass);
    				if (res != null) {
    					for (int i=0; i<res.length; i++) {
    						MOID resMoid = res[i].getMOID();
    						boolean add = passExcludes(resMoid);
                            if (add) add = passFilter(resMoid);
                            if (add) {
    							list.add(resMoid);
    		    				if (qNodes != null) qNodes.add(this);
    						}
    					}
    				}
				} catch (CommunicationException e) {
				} catch (Exception ex) {
					log.error("Failed performing query", ex);
				}
    		}
    		break;
    	case Q_ROOT:
    	case Q_FOLDER:
    		break;
    	default:
    		// Unknown type; nothing to query
    	}
        
        return list;
    }



    /**
     * Returns true if the filter is null or one of its entries is listed in the
     * "filter" resource of the repository object for the class of <code>m</code>.
     */
    public boolean passFilter(MOID m) {
        boolean pass = false;
        if (filter != null) {
            // Fetch from resource list
        	String neType = MgtUtil.getInstance().getNeType(m);
            Env e = (Env) ResourceService.getInstance().getResource("RepositoryObject", m.getClassname(), neType);
            // A missing resource or a missing "filter" value leaves pass false, so a node with a
            // filter rejects such objects.
            if (e != null) {
                String f = e.getString("filter");
                if (f != null) {
                    // Wrapping the value in commas makes each test whole-entry. For example,
                    // "a,bc" becomes ",a,bc,", so entry "bc" matches through ",bc," but "b" does
                    // not.
                    f = ","+f+",";
                    Iterator<String> i = filter.iterator();
                    while (i.hasNext()) {
                        String el = i.next();
                        if (f.indexOf(","+el+",") > -1) {
                            pass = true;
                            break;
                        }
                    }
                }
            }
        } else {
            pass = true;
        }
        
        return pass;
    }

    public void setFilter(List<String> list) {
        this.filter = list;
    }
    
    public void addClass(String cls) {
        if (classes == null) classes = new ArrayList<String>();
        classes.add(cls);
    }
    
    public String[] getClasses() {
    	// Returns the added classes. With none added, it returns a one-element array holding the
    	// moid's class, or an empty array when moid is null.
    	String tmp[] = new String[0];
    	tmp = (classes != null) ? classes.toArray(tmp) : tmp;
    	if (tmp.length == 0 && moid != null) {
    		tmp = new String[] {moid.getClassname()};
    	}
    	return tmp;
    }
    
    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }
    
    public int getMaxDepth() {
        return this.maxDepth;
    }
    
    /**
     * Check if this query has possible to return an object of class <code>childMoid</code>.
     */
    public boolean queryCanResultIn(MOID childMoid) {
    	// Only direct children with an explicit class list are checked. A match on the child
    	// MOID's own class or any of its ancestor classes returns true.
    	if (queries != null) {
        	Iterator<ManagementTreeQueryNode> i = queries.iterator();
        	while (i.hasNext()) {
        		ManagementTreeQueryNode tqn = i.next();
        		if (tqn.classes != null) {
        			Iterator<String> cl = tqn.classes.iterator();
        			while (cl.hasNext()) {
        				String className = cl.next();
        				// check oneself
        				if (className.equals(childMoid.getClassname())) return true;
        				// check ancestors
        				Set<String> s = MgtUtil.getInstance().getMgtService().getAncestors(childMoid);
    					Iterator<String> j = s.iterator();
    					while (j.hasNext()) {
    						String superclass = j.next();
            				if (className.equals(superclass)) return true;
    					}
        			}
        		}
        	}
        }

    	return false;
    }

    public void addExclude(String cls) {
        // Excludes every object of the given class, with no oid or condition.
        if (exclude == null) exclude = new ArrayList<ExcludeInfo>();
        ExcludeInfo ei = new ExcludeInfo();
        ei.className = cls;
        exclude.add(ei);
    }
    
    public void addExclude(ExcludeInfo excludeInfo) {
        if (exclude == null) exclude = new ArrayList<ExcludeInfo>();
        exclude.add(excludeInfo);
    }
    
    
    /*
     * Check if given element is excluded in this folder/query
     * 
     * @return true if not excluded; otherwise false
     */
    private boolean passExcludes(MOID m) {
    	// Process exclude list
    	if (exclude != null && m.getClassname() != null) {
    		// The first entry whose class, oid or condition matches rejects the object. Each set
    		// part of an entry counts on its own, so an entry with both class and oid excludes on
    		// either one.
    		Iterator<ExcludeInfo> j = exclude.iterator();
    		while (j.hasNext()) {
    			ExcludeInfo ei = j.next();
    			if (ei.className != null && m.getClassname().equals(ei.className)) {
                    return false;
    			}
    			if (ei.oid != null && m.getObjectId().equals(ei.oid)) {
    				return false;
				}
    			// The condition is evaluated by ConfigUtils against a context that wraps the
    			// candidate MOID.
    			if (ei.condition != null && ConfigUtils.checkCondition(ei.condition, new MOIDContext(m))) {
	    			return false;
                }
    		}
    	}

    	return true;
    }
    
    /**
     * Removes elements in <code>list</code> that are excluded in
     * exclude list connected to current query node.
     */
    private void processExcludes(MOIDList list) {
    	// Process exclude list
    	if (exclude != null) {
    		// Removing through the iterator shrinks the caller's list itself rather than a copy.
    		Iterator<MOID> i = list.iterator();
			while (i.hasNext()) {
				MOID nextMoid = i.next();
				if (!passExcludes(nextMoid)) {
					i.remove();
				}
			}
    	}
    }

}
