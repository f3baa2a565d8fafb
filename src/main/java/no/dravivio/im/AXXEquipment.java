/*
 * Abstract equipment MBean that builds a display label from the Location attribute and calls
 * sendLabelAVC whenever that label changes. getLabel, setLocation and onCreate share one location
 * cache guarded by this object's monitor. getManagementIP follows the managementInterfaces,
 * ManagementPort and IpAddress chain and keeps the result per CurrentIP in GeneralNE.
 * getIPInterfaces creates an IP address table once, and its rows come from the inner
 * IpInterfaceTable, which reads addresses differently for metro and edge equipment types.
 * retryGetIfNull polls an attribute until it is non-null or a time limit passes.
 */
package no.dravivio.im;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.StringUtil;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.CommunicationException;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;

import org.apache.log4j.Logger;

/**
 * MBean representing a Dravivio equipment.
 */
public abstract class AXXEquipment extends EquipmentRoot {
	private static final long serialVersionUID = 3946197142026082658L;
	private static final Logger log = Logger.getLogger("im.common.AXXEquipment");

	/**
	 * Milliseconds that a successfully read location stays fresh in getLabel before Location is
	 * read again.
	 */
	private static final long locationCacheTimeout = 30000;
	/**
	 * After a failed read, getLabel backdates the cache timestamp so that the next read comes
	 * after this many milliseconds rather than the full timeout; a failure at now=100000 stores
	 * 100000-30000+5000=75000, so a new read happens once now exceeds 105000.
	 */
	private static final long failedOperationCache = 5000;
	// label stuff
	private String previousLabel = null;
	/**
	 * Last good location, or the value seeded by onCreate or setLocation; it is returned while
	 * fresh and also after a failed read.
	 */
	private String locationCache = null;
	/**
	 * Starts at 0, so the first getLabel call always reads Location.
	 */
	private long locationCacheTS = 0l;
	/**
	 * Most recent label computed by getLabel, which fetchCachedLabel returns without recomputing.
	 */
	private String label = null;

	public AXXEquipment(MBeanInfo info) {
		super(info);
	}

	public String getLabel() {
		synchronized (this) {
			long now = System.currentTimeMillis();

			String loc;
			
			// Location is read only once the cache is older than the timeout; otherwise the cached
			// value, possibly null, is used.
			if ((now - locationCacheTS) > locationCacheTimeout) {
				Object val = getAttributeWithTimeout("Location", 300);

				// A null value or one that is not a String counts as a failed read.
				if ((val != null) && (val instanceof String)) {
					loc = (String) val;
				} else {
					loc = null;
				}

				if (loc != null) {
					locationCache = loc;
					locationCacheTS = now;
				} else {
					loc = locationCache;
					locationCacheTS = (now - locationCacheTimeout) + failedOperationCache;
				}
			} else {
				loc = locationCache;
			}

			label = loc;

			// A missing or empty location falls back to the id of this MBean's RID.
			if ((label == null || "".equals(loc))){
				MOID moid = getId();
				RID rid = moid.getResourceId();
				label = rid.getId();
			}
			
			// The first call always counts as a change because previousLabel starts out null, and
			// setLocation also updates previousLabel.
			boolean changed = ((previousLabel == null) || !previousLabel.equals(label));
			previousLabel = label;

			if (changed) {
				sendLabelAVC();
			}

			return label;
		}
	}

	/**
	 * Returns the label stored by the last getLabel call, or null before the first one, with no
	 * attribute read.
	 */
	public synchronized String fetchCachedLabel() {
		return label;
	}

	/**
	 * Seeds locationCache from the part of the NE's Label that StringUtil.substring selects with
	 * '_' and index 1, but leaves the timestamp at its old value, so the next getLabel still reads
	 * Location and the seed serves only as a fallback; any failure is logged and sendLabelAVC
	 * still runs.
	 */
	public void onCreate() {
		super.onCreate();

		try {
			MOID ne = getNeMoid();
			if (ne != null) {
				String label = (String) context.getManagementServer()
						.getAttribute(ne, "Label");
				String loc = StringUtil.substring(label, '_', 1);
				locationCache = loc;
			}
		} catch (Exception e) {
			log.warn("Failed getting cached label from NE", e);
		}

		sendLabelAVC();
	}

	public void onDelete() {
		super.onDelete();
	}

	@Deprecated
	public TableRef getIPInterfaces() {
		// The table's object id is this MBean's object id plus ".IPAddresses"; it is created only
		// when the query finds nothing, so later calls reuse it. Creation errors are logged and a
		// TableRef is still returned.
		MOID tableMoid = new MOID("no.dravivio.mgt.AxxMBTable", moid
				.getObjectId()
				+ ".IPAddresses", moid.getResourceId());
		MOIDList list = context.getManagementServer().queryMBeans(tableMoid);
		if (list.size() == 0) {
			try {
				// The signature entries must follow the order of params: the row provider, then
				// the int 0.
				String[] signature = {
						AxxMBTable.RowProvider.class.getName(),
						int.class.getName() };
				AxxMBTable.RowProvider rowProvider = new IpInterfaceTable();
				Object[] params = { rowProvider, new Integer(0) };
				context.getManagementServer().create(tableMoid,
						params, signature);
			} catch (OperationException e) {
				log.error("getIPInterfaces", e);
			} catch (MBeanException e) {
				log.error("getIPInterfaces", e);
			}
		}
		return new TableRef(tableMoid);
	}

	/**
	 * In some installations there will be a Edge router sitting in front of the
	 * NEs with more than one IP address designated. In this case it is not
	 * possible to use the initialIP field as a unique representation of the NE.
	 * Instead one of the IPs that are provided by the Edge router will be used.
	 * 
	 * @return the unique ip address of the managed NE.
	 */
	public String getManagementIP() {
		// CurrentIP is also the key under which GeneralNE caches the resolved management IP.
		String c = super.getAttribute("CurrentIP").toString(); // TODO timeout
		String retval = GeneralNE.getCachedManagementIP(c);

		// A non-empty cached entry is used as it is; otherwise the lookup below runs.
		if ((retval != null) && !retval.equals("")) {
		} else {
			retval = c;

			MOID queryMOID = new MOID(null, "managementInterfaces", moid
					.getResourceId());

			MOIDList list = context.getManagementServer().queryMBeans(
					queryMOID);

			// Only exactly one managementInterfaces match is followed; with zero or several
			// matches, CurrentIP is kept and cached.
			if ((list != null) && (list.size() == 1)) { // we should always have 1 since Mandatory managementInterfaces is
				// included
				try {
									
					// managementInterfaces gives a ManagementPort reference, which gives an
					// IpAddress table, whose first row supplies the address.
					AttRef mgtPort = (AttRef) context.getManagementServer()
							.getAttribute(list.get(0), "ManagementPort");
					
					TableRef ipAddr = (TableRef) context.getManagementServer()
							.getAttribute(mgtPort.getMoid(), "IpAddress");
					
					AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy
							.createInstance(ipAddr.getMoid(), context
									.getManagementServer());
					MOID[] rows = table.getRows();
					
					if ((rows != null)&&(rows.length > 0)) { // we should always have 1...
						Object o = context.getManagementServer().getAttribute(
								rows[0], "IpAddress");
						retval = o.toString();
					}
				} catch (MBeanException | ClassNotFoundException me) {
					throw new ApplicationException(me.getMessage(), me);
				}
			}

			// The fallback value CurrentIP is cached too, so later calls with the same CurrentIP
			// skip the query chain.
			GeneralNE.setCachedManagementIP(c, retval);
		}

		return retval;
	}

	/**
	 * The cache timestamp is set to now, so getLabel will not re-read Location for 30 seconds.
	 * previousLabel is set to loc, so getLabel reports a change only if its label differs, for
	 * example when an empty loc makes it fall back to the RID id.
	 */
	public synchronized void setLocation(String loc) {
		super.setLocation(loc);
		locationCacheTS = System.currentTimeMillis();
		locationCache = loc;
		previousLabel = loc;

		sendLabelAVC();
	}

	/**
	 * Looks for an NE-class MBean whose object id is "NE:" plus this resource's RID id, and
	 * returns the first match or null.
	 */
	protected MOID getNeMoid() {
		RID rid = this.context.getResource().getRID();
		MOID query = new MOID(NE.class.getName(), "NE:" + rid.getId(), rid);
		MOIDList list = context.getManagementServer().queryMBeans(query);
		MOID result = null;
		if (!list.isEmpty()) {
			result = list.get(0);
		}
		return result;
	}

	/**
	 * Polls for up to 15000 ms, reading once every 1000 ms.
	 */
	protected Object retryGetIfNull(MOID m, String attName) {
		return retryGetIfNull(m, attName, 15000, 1000);
	}

	/**
	 * Reads with resource.getAttribute(m, attName, true) until the result is non-null or the
	 * elapsed time reaches timeout; with 15000 and 1000 this gives roughly 15 reads. It returns
	 * null on timeout and on any Throwable, and both cases are logged.
	 */
	protected Object retryGetIfNull(MOID m, String attName, long timeout,
			long sleep) {
		Object result = null;

		try {
			long start = System.currentTimeMillis();
			boolean keepLooking = true;

			while (keepLooking) {
				result = resource.getAttribute(m, attName, true);

				if (result != null) {
					keepLooking = false;
				}

				if (keepLooking) {
					// An interrupt only ends the sleep early; the elapsed-time check below still
					// stops the loop.
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException ie) {
					}

					long now = System.currentTimeMillis();
					// Elapsed time is measured from the first read, so time spent in reads counts
					// toward the timeout.
					keepLooking = timeout > (now-start);
				}
			}

			if (result == null) {
				log.warn("Unable to get " + attName + " from "
						+ m.getResourceId() + " within " + timeout + "ms");
			}
		} catch (Throwable th) {
			log.error("retryRead failed :" + attName + ", " + m.getResourceId(), th);
		}
		return result;
	}

	/**
	 * Row provider for the IP address table; each row is a MOID of the IPInterfaces row class
	 * whose object id is an interface address.
	 */
	public class IpInterfaceTable implements AxxMBTable.RowProvider {

		public MOID[] getRows(ManagedResource mr) {
			String equipmentType = mr.getEquipmentType();

			// AXXMETRO and OMS1410 are tested first because "AXXMETRO" also starts with "AXX" and
			// would otherwise take the edge branch.
			if (equipmentType.startsWith("AXXMETRO")
					|| equipmentType.startsWith("OMS1410")) {
				MOID[] metroRows = getAxxMetroRows( mr);
				// If no addresses could be read, a single row keyed by CurrentIP is returned.
				if (metroRows == null || metroRows.length == 0) {
					// in case of not able to access ip config - return at least
					// the management ip.
					// Use Parent super because you can't call method in super
					// from within anonymous class.
					String initialIP = AXXEquipment.super.getAttribute( "CurrentIP")
							.toString();
					MOID eqMOID = new MOID(getRowClassname(), initialIP, mr
							.getRID());
					metroRows = new MOID[] { eqMOID };
				}

				return metroRows;
			} else if (equipmentType.startsWith("AXX")
					|| equipmentType.startsWith("ONS")) {
				MOID[] edgeRows = getAxxEdgeRows(mr);

				if (edgeRows == null || edgeRows.length == 0) {
					// in case of not able to access ip config - return at least
					// the management ip.
					// Use Parent super because you can't call method in super
					// from within anonymous class.
					String initialIP = AXXEquipment.super.getAttribute("CurrentIP")
							.toString();
					MOID eqMOID = new MOID(getRowClassname(), initialIP, mr
							.getRID());
					edgeRows = new MOID[] { eqMOID };
				}

				return edgeRows;
			}

			// Any other equipment type gives null, which getRowIterator turns into an empty
			// iterator.
			return null;
		}

		/**
		 * Wraps each row MOID in an otherwise empty MoAttributeList; fields is not used.
		 */
		public AxxIterator<MoAttributeList> getRowIterator(ManagedResource mr, String[] fields) {
			MOID[] moid = getRows(mr);
			List <MoAttributeList> list = new ArrayList<MoAttributeList>();
			if (moid != null) {
				for (int i = 0; i < moid.length; i++) {
					list.add(new MoAttributeList( moid[i] ));
				}
			}
			return new AxxIteratorWrapper(list);
		}

		public String getRowClassname() {
			return "no.dravivio.im.common.ip.IPInterfaces";
		}

		public AxxIntConstraint getRowsConstraint() {
			return null;
		}

		/**
		 * fields is passed along, but getRowIterator does not use it to filter.
		 */
		public AxxIterator<MoAttributeList> getAttributes(ManagedResource mr,String[] fields) {
			// TODO implement defined attributes only.
			return getRowIterator(mr, fields);
		}

		/**
		 * Reads the interface IP addresses of an edge equipment.
		 *
		 * @deprecated
		 */
		@Deprecated
		protected MOID[] getAxxEdgeRows(ManagedResource mr) {
			MOID[] moidArray = null;
			try {
				// Reads only when exactly one "ip" MBean exists for this resource; otherwise the
				// method returns null.
				MOID queryMOID = new MOID(null, "ip", moid.getResourceId());

				MOIDList list = context.getManagementServer().queryMBeans(
						queryMOID);

				if ((list != null) && (list.size() == 1)) {
					TableRef ipInterface = (TableRef) context
							.getManagementServer().getAttribute(
									list.get(0), "IpInterface");

					MOID ipMOID = ipInterface.getMoid();

					AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy
							.createInstance(ipMOID, context
									.getManagementServer());
					MOID[] rows = table.getRows();
					IPAddress[] ips = new IPAddress[rows.length];
					moidArray = new MOID[rows.length];
					for (int i = 0; i < rows.length; i++) {
						// Each row is named by the string form of its InterfaceIpAddress.
						ips[i] = (IPAddress) context.getManagementServer()
								.getAttribute(rows[i], "InterfaceIpAddress") ;
						moidArray[i] = new MOID(getRowClassname(), ips[i]
								.toString(), mr.getRID());

					}
				}

			} catch (CommunicationException ce){
				// communication failures are ignored
				moidArray = null;
			} catch (Exception e){
				log.error("getAxxEdgeRows", e);
			}
			// After a CommunicationException this is null. After any other exception it is
			// whatever was built so far, which may be null or hold null entries for rows not yet
			// reached.
			return moidArray;
		}

		/**
		 * Reads the interface IP addresses of a metro equipment.
		 *
		 * @deprecated
		 */
		@Deprecated
		protected MOID[] getAxxMetroRows(ManagedResource mr) {
			MOID[] moidArray = null;

			try {
				// The metro variant reads the IpAddress attribute of each row, where the edge
				// variant reads InterfaceIpAddress.
				MOID queryMOID = new MOID(null, "73", moid.getResourceId());

				MOIDList list = context.getManagementServer().queryMBeans(
						queryMOID);

				if ((list != null) && (list.size() == 1)) {
					TableRef ipInterface = (TableRef) context
							.getManagementServer().getAttribute(
									list.get(0), "IpInterface");

					MOID ipMOID = ipInterface.getMoid();

					AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy
							.createInstance(ipMOID, context
									.getManagementServer());
					MOID[] rows = table.getRows();
					IPAddress[] ips = new IPAddress[rows.length];
					moidArray = new MOID[rows.length];

					for (int i = 0; i < rows.length; i++) {
						ips[i] = (IPAddress) context.getManagementServer()
								.getAttribute(rows[i], "IpAddress");
						/** @todo parse mask etc? */
						moidArray[i] = new MOID(getRowClassname(), ips[i]
								.toString(), mr.getRID());
					}

					// If the first two addresses are equal, only the first row is kept; for rows
					// [A, A, B], only A is returned.
					if ((ips.length > 1) && ips[0].equals(ips[1])) {
						moidArray = new MOID[] { moidArray[0] };
						log.debug("Found duplicates, ip unnumbered");
					}
				}
			} catch (CommunicationException ce){
				// communication failures are ignored
				moidArray = null;
			} catch (Exception e){
				log.error("getAxxMetroRows", e);
			}

			return moidArray;
		}
	}
}
