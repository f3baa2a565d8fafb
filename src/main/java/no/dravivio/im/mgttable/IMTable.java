/*
 * Presents management data from a ManagementServer as a table of rows and columns. When a table
 * path is set, rows come from a table MBean: load() reads them in batches into a cache, and each
 * cell is picked from that cache by its column's attribute name. Otherwise each Column lists path
 * strings that are resolved to MOIDs, and each cell is read with getAttribute, optionally passed
 * through a ColumnFunction. Callers must call setManagementServer and setResource before any
 * lookup, and in table-MBean mode must call load() before rows() reports anything but zero;
 * cleanUp() drops the cache and the table proxy.
 */
package no.dravivio.im.mgttable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.relation.RelationService;

public class IMTable extends Table {

	/**
	 * Column definitions in the order added. The index is the column, or the row in MODE_GENERIC.
	 * In table-MBean mode with no configured columns, columns() fills this list from the row
	 * class's attributes.
	 */
	private List<Column> colList = new ArrayList<Column>();
	private ManagementServer server = null;
	private RID rid = null;
	/**
	 * Proxy created lazily by getMBeanTable and reset by cleanUp.
	 */
	private AxxMBTableMBean mbeanTable = null; 
	/**
	 * One AttributeList per table row, filled by load(). rows() returns its size in table-MBean
	 * mode.
	 */
	private List<AttributeList> mBeanTblCache = new ArrayList<AttributeList>();
	private static final String PATH_DELIMITER = "/";
	
	
	public IMTable(String name) {
		super(name);
    }

	/**
	 * Table-MBean mode is chosen only by a non-null table path.
	 */
	private boolean isMBeanTable() {
		return getTablePath() != null;
	}
	
	@Override
    public void addColumn(String name, String attr, String[] paths, String function, String[] params, String type) {
		Column c = new Column(name, attr, paths, function, params);
		colList.add(c);
    }

	/**
	 * Returns the first match, or null when the query matches nothing; further matches are
	 * ignored.
	 */
	private MOID queryOne(MOID query){
		MOIDList list = server.queryMBeans(query);
		MOID result = null; 
		if(!list.isEmpty()){
			result = list.get(0);
		}
		return result;
	}

	private MOID getMoid(String oidPath){
		return getMoid(oidPath, true);
	}
	
	/**
	 * Example: for "a/b/c", entry "a" is queried under rid, then attribute "b" is read from it,
	 * and if that is an AttRef, "c" is read from its target. After a failed lookup,
	 * tryToLoadMBeans runs and the lookup repeats with the flag false, so the retry happens at
	 * most once.
	 */
	private MOID getMoid(String oidPath, boolean tryToLoadUnloadedMBeans){
		MOID moid = null;
		oidPath = substituteParams(oidPath);
		// Paths with the "NE:" prefix are always queried under the fixed RID "DBResource",
		// whatever rid is set.
		if(oidPath.startsWith("NE:")){
			// DB MBean
			moid = queryOne(new MOID(null, oidPath, new RID("DBResource")));
		}else{ 
			// AXXServer MBean
			int pos = oidPath.indexOf(PATH_DELIMITER);
			if(pos == -1){
				moid = queryOne(new MOID(null, oidPath, rid));
			}else{
				String entryOid = oidPath.substring(0, pos);
				MOID entry = queryOne(new MOID(null, entryOid, rid));
				String subPath = oidPath.substring(pos + 1, oidPath.length());	
				try {
					String[] attNames = subPath.split("[/]");
					// Slot 0 carries the current MOID and slot 1 the last attribute value, so the
					// recursion can hand both back.
					Object[] result = new Object[2];
					result[0] = entry;
					traverse(0, result, attNames);
					moid = (MOID)result[0];
				}catch (Exception e) {
					throw new RuntimeException("Exception retrieving attribute: " + subPath, e);
				}
			}
		}
		if(moid == null && tryToLoadUnloadedMBeans){
			tryToLoadMBeans();
			moid = getMoid(oidPath, false);
		}
		return moid;
	}

	
	/**
	 * A null attribute clears the MOID. A value that is not an AttRef stops the walk and leaves
	 * slot 0 on the MOID whose attribute was read, so "a/b" where b is plain data resolves to a
	 * itself.
	 */
	private void traverse(int level, Object[] result, String[] attNames) throws OperationException, MBeanException {
		result[1] = server.getAttribute((MOID)result[0], attNames[level]);
		if(result[1] == null){
			result[0] = null;
			return;
		}
		if(result[1] instanceof AttRef){
			result[0] = ((AttRef)result[1]).getMoid();
			if(level < attNames.length - 1){
				level++;
				traverse(level, result, attNames);
			}
		}
	}

	/**
	 * Resolves the table path once and caches the proxy until cleanUp.
	 */
	private AxxMBTableMBean getMBeanTable() throws ClassNotFoundException {
		if(mbeanTable == null){
			String tblOid = getTablePath();
			MOID tblMoid = getMoid(tblOid);
			mbeanTable = (AxxMBTableMBean)MBeanProxy.createInstance(tblMoid, server);
		}
		return mbeanTable;
	}
	
	public String getName(int col) {
		Column c = colList.get(col);
		return c.getName();
	}

	/**
	 * In MODE_GENERIC the count stays 2 and colList only decides the number of rows. Columns are
	 * discovered only while colList is empty, so repeated calls do not add duplicates, and the
	 * "Id" attribute is skipped.
	 */
	public int columns() {
		int columns = 2;
		try {
			if(getMode() != MODE_GENERIC){
				if(isMBeanTable() && colList.size() == 0){
					AxxMBTableMBean imTable = getMBeanTable();
					String rowClsName = imTable.getRowClassname();
					MBeanInfo info = server.getMBeanInfo(new MOID(rowClsName, null , rid));
					MBeanAttributeInfo[] attsInfo = info.getAttributes(); 
					for (int i = 0; i < attsInfo.length; i++) {
						MBeanAttributeInfo attInfo = attsInfo[i];
						String name = attInfo.getName();
						if(!name.equals("Id")){
							Column col = new Column(name, name, null, null, null);
							colList.add(col);
						}
					}
				}
				columns = colList.size();
			}
		}catch (Exception e) {
			StringBuffer sb = new StringBuffer();
			sb.append("Could not determine correct number of columns in table " + getTableName() + "."); 
			if(getTablePath() != null){
				sb.append("Is path '" + getTablePath() + "' correct?");
			}
			throw new RuntimeException(sb.toString(), e);
		}
		return columns;
	}

	/**
	 * Outside table-MBean mode, the first column that has a paths array sets the row count.
	 * Example: columns with paths {p1,p2,p3} give 3 rows. A column with a null paths array is
	 * skipped, but one with an empty array sets the count to 0.
	 */
	public int rows() {
		int rows = 0;
		
		if(isMBeanTable()){
			rows = mBeanTblCache.size();
		}else{
			if(getMode() != MODE_GENERIC){
				for(Iterator<Column> it = colList.iterator(); it.hasNext();){
					Column c = it.next();
					String[] paths = c.getPaths(); 
					if(paths != null){
						rows = paths.length;
						break;
					}
				}
			}else{
				rows = colList.size();
			}
		}
		return rows;
	}

	public String getType(int col) {
		String type = "java.lang.String";
		Column c = colList.get(col);
		// For function columns, the first path is resolved first, which may trigger
		// tryToLoadMBeans. The reported type then comes from the function.
		if(c.hasFunction()){
			ColumnFunction func = c.getFunction();
			String[] paths = c.getPaths();
			if(paths != null && paths.length > 0){
				getMoid(paths[0]);
			}
			type = func.getValueType();
		}else{
			try {
				MBeanInfo info = null;
				// The type comes from the row class's MBeanInfo in table-MBean mode, otherwise
				// from the MBean at the column's first path.
				if(isMBeanTable()){
					AxxMBTableMBean imTable = getMBeanTable();
					String rowClsName = imTable.getRowClassname();
					info = server.getMBeanInfo(new MOID(rowClsName, null , rid));
				}else{
					String[] paths = c.getPaths();
					String path = paths[0];
					MOID moid = getMoid(path);
					info = server.getMBeanInfo(moid);
				}
				String attr = c.getAttribute();
				MBeanAttributeInfo attInfo = info.getAttribute(attr);
				type = attInfo.getType();
			} catch (Exception e) {
				throw new RuntimeException("Could not get proper type in " + c.toString() + " in table " + getTableName() + ".Verify that the name is a valid attribute name in the management tree or accessrights are correct", e);	
			}
		}
		return type;
	}

	/**
	 * Set after one attempt, even when no device is found, so relation loading is tried at most
	 * once between load()/cleanUp() calls.
	 */
	private boolean mBeanLoaded = false;
	
	/**
	 * Queries "device", falls back to the second fixed OID, and asks RelationService for MBeans
	 * referenced from it. Exceptions are swallowed, so a failure shows up only as a null MOID in
	 * the caller's retry.
	 */
	private void tryToLoadMBeans(){
			try {
				if(!mBeanLoaded){
				MOID device = queryOne(new MOID(null, "device", rid));
				if(device == null){
					device = queryOne(new MOID(null, "43", rid));

				}
				if(device != null){
					ServiceLocator sl = ServiceLocator.getInstance();
					RelationService rs = (RelationService)sl.lookup("RelationService", true);
					rs.getReferencedMBeans("AXXRelation", "parent", device, "child", "*");
				}
				mBeanLoaded = true;
				}
			} catch (Exception e) {
			}		
	}
	

	
	/**
	 * Reads the cell from the cached row by attribute name. A function receives the AttRef's MOID,
	 * or null for a plain value, together with the raw value.
	 */
	private Object getMBeanTableValue(int row, int col) throws Exception{
		Object value = null;
		AttributeList atts = mBeanTblCache.get(row);
		Column c = colList.get(col);
		Attribute att = atts.getAttribute(c.getAttribute());
		if(att != null){
			value = att.getValue();
			if(c.hasFunction()){
				ColumnFunction func = c.getFunction();
				String[] params = c.getParams();
				MOID moid = null;
				if(value instanceof AttRef){
					moid = ((AttRef)value).getMoid();
				}
				value = func.execute(server, moid, value, params, row);
			}
		}else{
			// Columnname does not match an attributename. Assume that
			// we now have a 2-dim matrix outlayout. Use columntype to
			// determine class
			String type = getType(col);
			// Builds a default instance with the no-argument constructor of the column type, for
			// example an empty String for "java.lang.String".
			value = Class.forName(type).newInstance();
		}
		return value;
	}

	/**
	 * MODE_GENERIC transposes the table, so the row selects the column definition.
	 */
	private Column getColumn(int row, int col){
		Column c = null;
		if(getMode() == MODE_GENERIC){
			c = colList.get(row);
		}else{
			c = colList.get(col);
		}
		return c;
	}

	/**
	 * In MODE_GENERIC every cell uses the first path; otherwise the path index is the row. Both
	 * callers pass a null cache, so each call resolves again.
	 */
	private MOID getMoid(String[] oids, Map<String, MOID> cache, int row, int col){
		String oid = null;
		if(getMode() == MODE_GENERIC){
			oid = oids[0];
		}else{
			oid = oids[row];
		}
		oid = substituteParams(oid);
		MOID moid = cache != null ? cache.get(oid) : null;
		if(moid == null){
			moid = getMoid(oid);
			if(cache != null){
				cache.put(oid, moid);
			}
		}
		return moid;
	}

	/**
	 * For function columns, orgValue stays null when there are no paths, the MOID is null, or
	 * IMUtil reports the MOID as a table. The function then works from the MOID, params and row
	 * alone.
	 */
	public Object getValue(int row, int col) {
		Object value = null;
		Column c = null;
		try{
			if(isMBeanTable()){
				value = getMBeanTableValue(row, col);
			}else{
				c = getColumn(row, col);
				String attr = c.getAttribute();
				if(c.hasFunction()){
					MOID moid = null;
					Object orgValue = null;
					if(c.hasPaths()){
						moid = getMoid(c.getPaths(), null, row, col);
						// To handle table valued paths
						if(moid != null && !IMUtil.getInstance().isTable(moid)){
							orgValue = server.getAttribute(moid, attr);
						}
					}
					ColumnFunction func = c.getFunction();
					String[] params = c.getParams();
					value = func.execute(server, moid, orgValue, params, row);
				}else{
					MOID moid = getMoid(c.getPaths(), null, row, col);
					value = server.getAttribute(moid, attr);
				}
			}
		}catch (Exception e) {
			// Every failure is rethrown unchecked with the column index and table name.
			throw new RuntimeException("Could not get attribute " + (c == null ? "" : "(" + c.getAttribute() + ")") + " value in column " + col + " in table " + getTableName() + ".Verify that configuration is correct.", e);
		}
		return value;
	}
	
	/**
	 * Replaces each "%RID%" with rid.toString(); the path is left unchanged while rid is null.
	 */
	private String substituteParams(String path){
		if(rid != null){
			path = path.replaceAll("%RID%", rid.toString());
		}
		return path;
	}
	
	public void setResource(RID rid){
		this.rid = rid;
	}
	
	private static class Column {
		private String name;
		private String attr;
		private String[] paths;
		private String[] params;
		
		private ColumnFunction func = null;
		public Column(String name, String attr, String[] paths, String functionCls, String[] params){
			this.name = name;
			this.attr = attr;
			this.paths = paths;
			this.params = params;
			if(functionCls != null){
				try {
					this.func = ((ColumnFunction)Class.forName(functionCls).newInstance());
				} catch (Exception e) {

					throw new IllegalArgumentException("Could not find class for function " + functionCls);
				}
			}
		}
		
		public String getAttribute(){
			return this.attr;
		}
		public boolean hasFunction(){
			return this.func != null;
		}
		
		/**
		 * Equality compares only the names.
		 */
		public boolean equals(Object o){
			boolean res = false;
			if(o instanceof Column){
				Column anotherColumn = (Column)o;
				res = anotherColumn.getName().equals(this.name);
			}
			return res;
		}
		public String getName(){
			return this.name;
		}
		public ColumnFunction getFunction(){
			return func;
		}
		public String[] getPaths(){
			return paths;
		}
		public boolean hasPaths(){
			// False for a null or empty array.
			return ((paths == null) || (paths.length <= 0)) ?  false : true;
		}
		public String[] getParams(){
			return params;
		}
		
		public String toString(){
			return "Column[attr=" + getAttribute() + ",path=" + getPathCsv() + "]";
		}
		
		/**
		 * Each path is followed by a comma, including the last.
		 */
		private String getPathCsv(){
			StringBuffer sb = new StringBuffer();
			if(paths != null){
				for (int i = 0; i < paths.length; i++) {
					String oid = paths[i];
					sb.append(oid + ",");
				}
			}
			return sb.toString();
		}
	}

	public void setManagementServer(ManagementServer server){
		this.server = server;
	}
	
	/**
	 * Attribute names in column order. The row iterator reads only these, so each cached row holds
	 * exactly these attributes when they exist.
	 */
	private String[] getAttributesAsArray(){
		String[] atts = new String[colList.size()];
		int k = 0;
		for (Iterator<Column> iter = colList.iterator(); iter.hasNext();) {
			Column col = iter.next();
			atts[k] = col.getAttribute();
			k += 1;
		}
		return atts;
		
	}
	
	/**
	 * The source argument is not used. Outside table-MBean mode, only the loading flag is reset.
	 * The cache is cleared first so a reload replaces rows rather than appending; a failure
	 * partway leaves the rows read so far. The iterator is closed in the finally block on success
	 * and on failure.
	 */
	public void load(MOID source) {	
		mBeanLoaded = false;
		if(isMBeanTable()){
			AxxIterator it = null;
			try {
				mBeanTblCache.clear();
				String[] atts = getAttributesAsArray();
				AxxMBTableMBean imTable = getMBeanTable();
				it = imTable.getRowIterator(atts);
				int batchSize = it.getPreferredBatchSize(); 
				while (it.hasNext()) {
					Object[] objs = it.next_n(batchSize);
					for (int i = 0; i < objs.length; i++) {
						MoAttributeList moAttList = (MoAttributeList)objs[i];
						mBeanTblCache.add(moAttList.getAttributeList());
					}
				}
			} catch (Exception e) {
				throw new RuntimeException("Could not load table cache", e);
			}finally{
				if(it != null){ 
					it.close();
				}
			}
		}
	}
	
	/**
	 * The next getMBeanTable call resolves the path again. colList is kept, including any columns
	 * discovered by columns().
	 */
	public void cleanUp(){
		mBeanTblCache.clear();
		mbeanTable = null;
		mBeanLoaded = false;
	}
	
	
	
}
