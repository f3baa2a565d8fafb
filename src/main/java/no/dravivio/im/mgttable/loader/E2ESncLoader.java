/*
 * Loads every row of the SNCS table in the "tplgy" storage dataview and turns each into an
 * AttributeList. The validity flag is written as text, and the start and end MOIDs are replaced by
 * IMUtil labels. loadData opens its own connection and runs the query built by getStatement. It
 * gathers all rows into a list and closes the statement and connection before returning an
 * iterator over that list.
 */
package no.dravivio.im.mgttable.loader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

public class E2ESncLoader extends SimpleLoader {
	public static final String LAYER = "Layer";
	public static final String VALID = "Valid";
	public static final String STATUS = "Status";
	public static final String SNC_START = "SncStart";
	public static final String SNC_END = "SncEnd";
	public static final String DESCRIPTION = "Description";

	public E2ESncLoader(String name) {
		super(name);
	}

	@Override
	public AxxIterator loadData(MOID source) {
		AxxIterator it = null;

		Connection con = null;
		Statement stmt = null;
		List res = new ArrayList();
		try {
			IMUtil imu = IMUtil.getInstance();
			AbstractStorageBackend dbPlug = (AbstractStorageBackend) Storage.getInstance().getDataview("tplgy");
			con = dbPlug.createConnection();
			stmt = con.createStatement();
			String stmtStr = getStatement();
			ResultSet rs = stmt.executeQuery(stmtStr);
			while (rs.next()) {
				AttributeList atts = new AttributeList(5);
				atts.add(LAYER, rs.getString(LAYER));
				// getInt gives 0 for SQL NULL, so any value but 1 reads "invalid".
				int valid = rs.getInt(VALID);
				atts.add(VALID, valid == 1 ? "valid" : "invalid");
				atts.add(STATUS, rs.getString(STATUS));
				atts.add(DESCRIPTION, rs.getString(DESCRIPTION));

				// Each start and end column holds MOID text that is parsed and then shown by its
				// label.
				MOID start = MOID.createMOID(rs.getString(SNC_START));
				atts.add(SNC_START, imu.getLabel(start));

				MOID end = MOID.createMOID(rs.getString(SNC_END));
				atts.add(SNC_END, imu.getLabel(end));

				res.add(atts);
			}

		} catch (Exception e) {
			// Any failure, even in a single row, discards the list and raises
			// ApplicationException. The finally block still closes the statement and then the
			// connection, ignoring close errors.
			throw new ApplicationException("Could not load SNC data", e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) { /* safe to ignore */
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					/* we can safely ignore SQLExceptions here */
				}
			}
		}
		it = new AxxIteratorWrapper(res);
		return it;
	}

	/**
	 * Selects the six columns by name with no filter or ordering, so rows come in whatever order
	 * the database returns.
	 */
	private String getStatement() {
		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");
		sb.append(LAYER);
		sb.append(",");
		sb.append(VALID);
		sb.append(",");
		sb.append(DESCRIPTION);
		sb.append(",");
		sb.append(STATUS);
		sb.append(",");
		sb.append(SNC_START);
		sb.append(",");
		sb.append(SNC_END);

		sb.append(" FROM SNCS");

		return sb.toString();
	}

	/**
	 * Lists the same six columns each row holds, in insertion order, all typed as String.
	 */
	@Override
	public Map getTypeInfo() {
		LinkedHashMap rc = new LinkedHashMap();
		rc.put(LAYER, String.class.getName());
		rc.put(VALID, String.class.getName());
		rc.put(DESCRIPTION, String.class.getName());
		rc.put(STATUS, String.class.getName());
		rc.put(SNC_START, String.class.getName());
		rc.put(SNC_END, String.class.getName());
		return rc;
	}
}
