/*
 * Builds one row per end-to-end connection from the "tplgy" storage dataview in two stages.
 * getE2EData joins E2E_CONNECTIONS with E2E_CHARACTERIZATIONS, collapses the joined rows by
 * connection Id into AttributeLists with MOIDs turned into labels, and records each termination's
 * config id. addAdditionalData then uses the "Start" and "End" config ids to pull rate and admin
 * status from TPLGY_ADT_DATA. loadData runs both stages on one connection, closes it, and returns
 * the lists without their internal Id and Config entries.
 */
package no.dravivio.im.mgttable.loader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.db.Storage;
import no.dravivio.common.db.xmldb.rdbms.AbstractStorageBackend;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.mgttable.SimpleLoader;
import no.dravivio.im.util.IMUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;

import org.apache.commons.collections.Closure;

public class E2ELoader extends SimpleLoader {
	public static final String ID = "Id";
	public static final String NAME = "Name";
	public static final String CON_TYPE = "ConType";
	public static final String CUSTOMER = "Customer";
	public static final String CUSTOMER_LABEL = "CustomerLabel";
	public static final String START_PTP = "StartPTP";
	public static final String END_PTP = "EndPTP";
	public static final String VALID = "Valid";
	public static final String STATUS = "Status";
	public static final String LAYER = "Layer";
	public static final String TERMINATION = "Termination";

	public static final String CONFIG_ID = "Config";
	public static final String E2ECONNECTION_ID = "E2EConnection";
	public static final String ATTRIBUTE = "Attribute";
	public static final String VALUE = "Value";

	public static final String CONNECTION_RATE = "ConnectionRate";
	public static final String ADMIN_RATE = "AdminRate";
	public static final String ADMIN_STATUS = "AdminStatus";

	public E2ELoader(String name) {
		super(name);
	}

	/**
	 * Returns a map keyed by connection Id. The join yields one row per characterization, so the
	 * first row for an Id fills every attribute and later rows only add their termination to the
	 * Config map. An SQLException while reading is logged, and the entries gathered so far are
	 * returned.
	 */
	private Map getE2EData(Connection con, IMUtil imu) throws SQLException {
		Map dataMap = new HashMap();
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(getE2EStatement());
			while (rs.next()) {
				String id = rs.getString(ID);
				AttributeList atts = (AttributeList) dataMap.get(id);
				if (atts == null) {
					atts = new AttributeList();
					dataMap.put(id, atts);

					atts.add(ID, id);
					atts.add(NAME, rs.getString(NAME));
					atts.add(CON_TYPE, rs.getString(CON_TYPE));

					String customerStr = rs.getString(CUSTOMER);
					atts.add(CUSTOMER, customerStr);
					// CUSTOMER keeps the raw string. CUSTOMER_LABEL is empty when that string is
					// null or the text "MOID[NULL]"; otherwise it is the label IMUtil gives the
					// parsed MOID.
					if (customerStr == null || customerStr.equals("MOID[NULL]")) {
						customerStr = "";
					} else {
						MOID customer = MOID.createMOID(customerStr);
						customerStr = imu.getLabel(customer);
					}
					atts.add(CUSTOMER_LABEL, customerStr);

					MOID start = MOID.createMOID(rs.getString(START_PTP));
					atts.add(START_PTP, imu.getLabel(start));

					MOID end = MOID.createMOID(rs.getString(END_PTP));
					atts.add(END_PTP, imu.getLabel(end));

					// getInt gives 0 for SQL NULL, so only a stored 1 reads "valid".
					int valid = rs.getInt(VALID);
					atts.add(VALID, valid == 1 ? "valid" : "invalid");
					atts.add(STATUS, rs.getString(STATUS));
					atts.add(LAYER, rs.getString(LAYER));

					String termination = rs.getString(TERMINATION);
					Long configId = new Long(rs.getLong(CONFIG_ID));
					// Config maps each termination to its config id, e.g. {"Start"=12, "End"=15}
					// after two joined rows. addAdditionalData looks up exactly these two keys.
					Map m = new HashMap();
					m.put(termination, configId);
					atts.add(CONFIG_ID, m);
				} else {
					Map m = (Map) atts.getValue(CONFIG_ID);
					String termination = rs.getString(TERMINATION);
					Long configId = new Long(rs.getLong(CONFIG_ID));
					m.put(termination, configId);
				}
			}
		} catch (java.sql.SQLException ex) {
			log.error("SQLException in the E2ELoader: " + ex.getMessage());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		return dataMap;
	}

	/**
	 * One prepared statement is reused for every connection and both terminations. Start is
	 * queried before End, so Start's values come first in each combined value.
	 */
	private void addAdditionalData(Connection con, IMUtil imu, Map e2eMap) throws SQLException {
		PreparedStatement pStmt = con
				.prepareStatement("SELECT Attribute,Value FROM TPLGY_ADT_DATA WHERE Id=? AND (Attribute=? OR Attribute=? OR Attribute=?)");

		Iterator iter = e2eMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			AttributeList atts = (AttributeList) entry.getValue();
			Map m = (Map) atts.getValue(CONFIG_ID);
			Long ls = (Long) m.get("Start");
			queryAdditionalData(pStmt, ls, atts);
			Long le = (Long) m.get("End");
			queryAdditionalData(pStmt, le, atts);
		}
		pStmt.close();
	}

	private void queryAdditionalData(PreparedStatement pStmt, long id, AttributeList atts) throws SQLException {
		pStmt.setLong(1, id);
		pStmt.setString(2, CONNECTION_RATE);
		pStmt.setString(3, "ConnectionRateUpstream");
		pStmt.setString(4, ADMIN_STATUS);
		ResultSet rs = pStmt.executeQuery();
		while (rs.next()) {
			String attName = rs.getString(ATTRIBUTE);
			String attValue = rs.getString(VALUE);
			// Both the downstream and the upstream rate feed CONNECTION_RATE. A value like " 100M
			// - x" is trimmed and cut just after the M found by indexOf("M -"), giving "100M". A
			// second value is then appended, as in "100M / 10M".
			if (attName.equals(CONNECTION_RATE) || attName.equals("ConnectionRateUpstream")) {
				String curAttValue = (String) atts.getValue(CONNECTION_RATE);
				if (attValue != null) {
					attValue = attValue.trim();
					int idx = attValue.indexOf("M -");
					if (idx != -1) {
						attValue = attValue.substring(0, idx + 1);
					}
				}
				if (curAttValue == null) {
					atts.set(CONNECTION_RATE, attValue);
				} else {
					atts.set(CONNECTION_RATE, curAttValue + " / " + attValue);
				}
			} else if (attName.equals(ADMIN_STATUS)) {
				String curAttValue = (String) atts.getValue(ADMIN_STATUS);
				if (curAttValue == null) {
					atts.set(ADMIN_STATUS, attValue);
				} else {
					atts.set(ADMIN_STATUS, curAttValue + " / " + attValue.trim());
				}
			}
			// ADMIN_RATE is set to "NA" only when at least one additional-data row came back for
			// the connection.
			atts.set(ADMIN_RATE, "NA");
		}
	}

	/**
	 * Any failure while loading is wrapped in ApplicationException. The connection is closed in
	 * every case, and a close error is ignored. Row order follows HashMap iteration, not query
	 * order.
	 */
	@Override
	public AxxIterator loadData(MOID source) {
		AxxIterator it = null;

		Connection con = null;
		Map e2eMap = null;
		try {
			IMUtil imu = IMUtil.getInstance();
			AbstractStorageBackend dbPlug = (AbstractStorageBackend) Storage.getInstance().getDataview("tplgy");

			con = dbPlug.createConnection();

			e2eMap = getE2EData(con, imu);

			addAdditionalData(con, imu, e2eMap);
		} catch (Exception e) {
			throw new ApplicationException("Could not load E2E data", e);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					/* we can safely ignore SQLExceptions here */
				}
			}
		}

		it = new AxxIteratorWrapper(e2eMap.values());
		it = new AxxIteratorWrapper(it, new AttributeClosure());
		return it;
	}

	/**
	 * Removes Id and Config, which served only to group rows and to find the additional data;
	 * getTypeInfo lists neither.
	 */
	private static class AttributeClosure implements Closure {

		public void execute(Object o) {
			AttributeList a = (AttributeList) o;
			a.removeAttribute(ID);
			a.removeAttribute(CONFIG_ID);
		}
	}

	/**
	 * Inner join on A.Id = B.E2EConnection, so a connection without any characterization row is
	 * left out of the result.
	 */
	private String getE2EStatement() {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");
		sb.append("A." + ID);
		sb.append(",");
		sb.append("A." + NAME);
		sb.append(",");
		sb.append("A." + CON_TYPE);
		sb.append(",");
		sb.append("A." + CUSTOMER);
		sb.append(",");
		sb.append("A." + START_PTP);
		sb.append(",");
		sb.append("A." + END_PTP);
		sb.append(",");
		sb.append("A." + VALID);
		sb.append(",");
		sb.append("A." + STATUS);
		sb.append(",");
		sb.append("A." + LAYER);
		sb.append(",");
		sb.append("A." + CON_TYPE);
		sb.append(",");
		sb.append("B." + TERMINATION);
		sb.append(",");
		sb.append("B." + CONFIG_ID);

		sb.append(" FROM E2E_CONNECTIONS A, ");
		sb.append("E2E_CHARACTERIZATIONS B");
		sb.append(" WHERE ");
		sb.append("A.Id");
		sb.append(" = ");
		sb.append("B.E2EConnection");

		return sb.toString();
	}

	/**
	 * The LinkedHashMap keeps the columns in insertion order, and every column is typed as String.
	 */
	@Override
	public Map getTypeInfo() {
		LinkedHashMap rc = new LinkedHashMap();
		rc.put(NAME, String.class.getName());
		rc.put(CON_TYPE, String.class.getName());
		rc.put(CUSTOMER, String.class.getName());
		rc.put(CUSTOMER_LABEL, String.class.getName());
		rc.put(START_PTP, String.class.getName());
		rc.put(END_PTP, String.class.getName());
		rc.put(VALID, String.class.getName());
		rc.put(STATUS, String.class.getName());
		rc.put(LAYER, String.class.getName());
		rc.put(CONNECTION_RATE, String.class.getName());
		rc.put(ADMIN_STATUS, String.class.getName());
		rc.put(ADMIN_RATE, String.class.getName());
		return rc;
	}
}
