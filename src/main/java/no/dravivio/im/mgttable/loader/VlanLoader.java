/*
 * Loads rows for four table types (vlan, vlanport, gvrp and qinq) from the management MBeans of
 * one resource. init records the requested type and the resource id and looks up the
 * ManagementServer, and load must come after it because it dispatches on that type. VLAN and
 * VLAN-port rows are gathered by querying the resource's VLAN MBeans. GVRP and QinQ rows come from
 * a table MBean reached by following attribute references from the bridge object. Each path
 * collects rows into a list and returns them wrapped as an iterator, logging and skipping rows
 * whose attributes cannot be read.
 */
package no.dravivio.im.mgttable.loader;

import java.util.ArrayList;
import java.util.LinkedList;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.IMLookup;
import no.dravivio.im.mgttable.DynamicTransientTable;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.RID;

import org.apache.commons.collections.Closure;

public class VlanLoader implements TransientTableDataLoader {
	
    private static Logger log = Logger.getLogger();

    /** The types. */
    public static final String[] types = new String[] { 
        "vlan",
        "vlanport",
        "gvrp",
        "qinq"
    };

    /**
     * These values are positions in types; checkType stores the matching position in typeIdx, and
     * load compares typeIdx with these constants.
     */
    public static final int VLAN = 0;

    public static final int VLAN_PORT = 1;
    
    public static final int GVRP = 2;
    
    public static final int QINQ = 3;
    
    /**
     * Object id of the bridge MBean, used both by getVlans and as the entry point of the GVRP and
     * QinQ attribute paths.
     */
    private static final String BRIDGE_OID = "bridge";
    
    private static final String VLAN_CLASS = "no.dravivio.im.AXXEDGE.bridge.VLAN";
    /** Number of vlans */
    private static final String ATTR_NUMVLANS = "NumberOfVlans";

    private static final String ATTR_VLANPORT = "VlanPort";
    
    /**
     * Set by checkType during init, and 0 (VLAN) until then.
     */
    private int typeIdx;
    
    /**
     * Both stay null until init runs, and every load path uses them.
     */
    private ManagementServer server = null;
    private RID rid = null;

    /**
     * @see no.dravivio.im.mgttable.loader.TransientTableDataLoader#init(java.lang.String, no.dravivio.mgt.MOID)
     */
    public void init(String type, MOID source) throws IllegalArgumentException {
        // An unknown type throws here, before the resource id or server is set.
        checkType(type);
        rid = source.getResourceId();
        server = (ManagementServer) ServiceLocator.getInstance().
			lookup("ManagementServer",true);
        
    }

    /**
     * @see no.dravivio.im.mgttable.loader.TransientTableDataLoader#load(java.lang.String[])
     */
    public AxxIterator<AttributeList> load(String[] cols) {
        if (typeIdx == VLAN) {
            return loadVlans(cols);
        } else if (typeIdx == VLAN_PORT) {
            return loadVlanPorts(cols);
        } else if (typeIdx == GVRP) {
            return loadGvrp(cols);
        } else if (typeIdx == QINQ) {
            return loadQinQ(cols);
        }
        // Reached only when typeIdx lies outside 0..3, which checkType does not produce, and it
        // returns an empty iterator.
        return new AxxIteratorWrapper(new LinkedList().iterator());
    }

    private AxxIterator<AttributeList> loadVlans(String[] cols) {
        MOIDList vlans = getVlans();
        ArrayList<AttributeList> holder = new ArrayList<AttributeList>();
        // Builds one row per VLAN MBean; a VLAN whose attributes fail is logged and skipped, so
        // the result can hold fewer rows than there are VLANs.
        for (int i = 0; i < vlans.size(); i++) {
           try {
	            AttributeList list = server.getAttributes(vlans.get(i), cols);
	            holder.add(list);
           } catch (Exception ex) {
               log.error("Unable to get attributes from "+vlans.get(i));
           }
        }
        return new AxxIteratorWrapper(holder.iterator());
    }

    private AxxIterator<AttributeList> loadVlanPorts(String[] cols) {
        // If the key column is in the column list, we must remove it
        ArrayList<String> attHolder = new ArrayList<String>();
        // VlanIfIndex is not read from the port MBean but derived below from the port row's Id,
        // which is why it is left out of the requested columns.
        for (int i = 0; i < cols.length; i++) {
            if (!cols[i].equals("VlanIfIndex"))
                attHolder.add(cols[i]);
        }
        String[] neCols = new String[attHolder.size()];
        attHolder.toArray(neCols);
        
        MOIDList vlans = getVlans();
        ArrayList<AttributeList> holder = new ArrayList<AttributeList>();
        for (int i = 0; i < vlans.size(); i++) {
           try {
                // VlanPort holds a reference to the VLAN's port table, and each row of that table
                // becomes one result row.
                AttRef ref = (AttRef) server.getAttribute(vlans.get(i), ATTR_VLANPORT);
                AxxMBTableMBean proxy = (AxxMBTableMBean)
                	MBeanProxy.createInstance(ref.getMoid(),server);
                if (proxy != null) {
                    MOID[] rows = proxy.getRows();
                    for (int j = 0; j < rows.length; j++) {
                        try {
                            AttributeList atts = server.getAttributes(rows[j],neCols);
                            // Reads Id from the returned list, so Id must be among the attributes
                            // returned; the integer at index position 1 of that MOID becomes
                            // VlanIfIndex.
                            MOID portMoid = 
                                (MOID) atts.getAttribute("Id").getValue();
                            Integer idx = new Integer(MOIDUtil.
                                parseIntIndexAt(portMoid, 1));
                            atts.add("VlanIfIndex", idx);
                            holder.add(atts);
                        } catch (MBeanException ex) {
                            log.error("Unable to get attributes from "+rows[j]);
                        }
                    }
					/* 
					 * Check if there were any hit, if not we need to add a row 
					 * with the only the index attribute added 
					 */
					if (rows.length == 0) {
                        MOID vlanMoid = vlans.get(i);
						Integer idx = new Integer(MOIDUtil.
							parseIntIndexAt(vlanMoid, 1));
						// The VLAN's own MOID supplies the index because there is no port Id to
						// parse, and the null columns are fixed names rather than taken from cols.
						AttributeList atts = new AttributeList();
						atts.add("VlanIfIndex",idx);
						// -- Add all attributes but the index as null
						atts.add("Id",null);
						atts.add("BridgePortNumber",null);
						atts.add("PortType",null);
						atts.add("Tagging",null);							
						atts.add("ForbiddenEgressPort",null);	
                        holder.add(atts);
					}
                } else {
                	log.error("Unable to cerate proxy. VLAN PORTS");
                }
           } catch (Exception ex) {
               // Any failure for one VLAN, such as a missing or non-AttRef VlanPort value, drops
               // that VLAN's rows and moves on to the next VLAN.
               log.error("VLAN_PORT error",ex);
           }   
        }
        return new AxxIteratorWrapper(holder.iterator());
    }
    
    private AxxIterator<AttributeList> loadGvrp(String[] cols) {
    	// getAttRef reads this path right to left: it starts at the bridge, follows VlanType, then
    	// Gvrp, and finally reads GvrpPort.
    	AttRef ref = getAttRef("GvrpPort.Gvrp.VlanType."+BRIDGE_OID);
    	if (ref != null) {
    		return loadGenericTable(ref,cols);
    	}
        return new AxxIteratorWrapper(new LinkedList().iterator());
    }

    private AxxIterator<AttributeList> loadQinQ(String[] cols) {
    	// Takes a single step, reading the QinQ attribute of the bridge object.
    	AttRef ref = getAttRef("QinQ."+BRIDGE_OID);
    	if (ref != null) {
    		return loadGenericTable(ref,cols);
    	}
        return new AxxIteratorWrapper(new LinkedList().iterator());
    }
    
    private AxxIterator<AttributeList> loadGenericTable(AttRef tableRef, String[] cols) {
        // The proxy comes from IMLookup without passing the server, but the rows are still read
        // through server.
        AxxMBTableMBean proxy = (AxxMBTableMBean)
    		IMLookup.createProxy(tableRef.getMoid());
		if (proxy != null) {
		    MOID[] rows = proxy.getRows();
            ArrayList<AttributeList> holder = new ArrayList<AttributeList>();
		    for (int j = 0; j < rows.length; j++) {
		        try {
		            AttributeList atts = server.getAttributes(rows[j],cols);
		            holder.add(atts);
		        } catch (MBeanException ex) {
		            log.error("Unable to get attributes from "+rows[j]);
		        }
		    }
            return new AxxIteratorWrapper(holder.iterator());
		} else {
		    log.error("loadGenericTable failed obtaining proxy, "+tableRef.getMoid());
		}
        // A missing proxy yields an empty iterator rather than null, in line with the other load
        // paths.
        return new AxxIteratorWrapper(new LinkedList().iterator());
    }
    
    private MOIDList getVlans() {
        // Matches the bridge by object id only, within this resource.
        MOIDList bridge = 
            server.queryMBeans(new MOID(null,BRIDGE_OID,rid));
        if (bridge.size() > 0) {
            try {
	            // The value read here is not kept, and a failure is only logged, so the VLAN query
	            // below runs either way.
	            server.getAttribute(bridge.get(0), ATTR_NUMVLANS);
            } catch (Exception ex) {
                log.error("getVlans failed",ex);
            }
        }
        // Finds VLANs by class name within the resource, whatever the bridge query above returned.
        return server.queryMBeans(
            new MOID(VLAN_CLASS,null,rid));
    }

	/**
	 * Returns attribute reference if found.
	 * @param path The attribute path f.eks. PmNe.LetValues
	 * @return
	 */
	protected AttRef getAttRef(String path) {
		// The path must contain a dot: the text after the last dot names the entry object, and the
		// names before it are read right to left. For "GvrpPort.Gvrp.VlanType.bridge" the entry is
		// the MBean with id bridge. VlanType is read on it, then Gvrp on the object that reference
		// points to, and finally GvrpPort.
		int pos = path.lastIndexOf(".");
		String entryPoint = path.substring(pos+1);
		path =  path.substring(0,pos);
		AttRef retval = null;
		MOID entry = getMoid(server, entryPoint,rid);
		if (entry == null) {
			return null;
		}
		pos = path.lastIndexOf(".");
		while (pos != -1) {
			String attName = path.substring(pos+1);
			path =  path.substring(0,pos);
			pos = path.lastIndexOf(".");
			Object val = getAttribute(server, entry, attName);
			// A value that is not an AttRef, including null after a failed read, leaves entry
			// unchanged, so the next name is read on the same object.
			if (val instanceof AttRef) {
				entry = ((AttRef)val).getMoid();
			}
		}
		// After the loop, path holds only the leftmost name; only an AttRef result is returned,
		// and anything else gives null.
		Object val = getAttribute(server, entry,path);
		if (val instanceof AttRef) {
			retval = (AttRef) val;
		}
		return retval;	
	}

	/**
	 * Returns MOID of the given type.
	 * @param server 
	 * @param objId The object id.
	 * @param rid The resource id.
	 * @return
	 */
	protected MOID getMoid(
		ManagementServer server,
		String objId,
	    RID rid
	) {
		// Returns the first match, or null when the query returns null or an empty list.
		MOIDList list = server.queryMBeans(new MOID(null,objId,rid));
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Returns attribute value or null if attribute could not be found.
	 * @param server 
	 * @param moid
	 * @param attName Is treated as a single attribute name
	 * @return
	 */
	protected Object getAttribute(ManagementServer server, MOID moid,String attName) {
		try {
			// A failed read is logged and reported as null, which getAttRef treats like any value
			// that is not a reference.
			return server.getAttribute(moid,attName);
		} catch ( MBeanException ex ) {
			log.error("GetAttribute failed:"+moid+", "+attName,ex);
			return null;
		}
	}

	/**
	 * @see no.dravivio.im.mgttable.loader.TransientTableDataLoader#getClosure(java.lang.String, no.dravivio.im.mgttable.DynamicTransientTable)
	 */
	public Closure getClosure(String loaderType, DynamicTransientTable table) {
		// Returns null, which the interface permits, so this loader supplies no closure.
		return null;
	}

	private void checkType(String type) {
		boolean chk = false;
		// The first matching name wins and sets typeIdx; for example, "gvrp" matches at position
		// 2, which equals GVRP, while a null or unknown type matches nothing and is rejected
		// below.
		for (int i = 0; i < types.length; i++) {
		    if (!chk) {
		        chk = types[i].equals(type);
			    if (chk) {
			        typeIdx = i;
			    }
		    }
		}
		if (!chk) {
			throw new IllegalArgumentException("Not supported: "+type);
		}
	}

	/**
     * @see no.dravivio.im.mgttable.loader.TransientTableDataLoader#getColumnType(java.lang.String, java.lang.String)
     */
    public String getColumnType(String type, String col) {
        // No column types are supplied, so this returns null for every type and column.
        return null;
    }

}
