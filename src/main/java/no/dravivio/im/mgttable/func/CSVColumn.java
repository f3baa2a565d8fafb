package no.dravivio.im.mgttable.func;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.mgttable.ColumnFunction;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * Returns a column-value of a sibling table instance as a
 * CSV of values. The sibling table instance must be implemented
 * using a generic AxxTable MBean.
 */
public class CSVColumn implements ColumnFunction {

	/**
	 * Joins column params[0] of every row of the table at moid, for example "up,down" becomes "up
	 * down "; params must have at least one entry.
	 */
	public Object execute(ManagementServer server, MOID moid, Object value, String[] params, int row) throws Exception {
		if (moid == null) {
			// value not resolved - pass on
			return "";
		}
		StringBuffer csv = new StringBuffer();
		String col = params[0];
		AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(moid, server);
		MOID[] rows = table.getRows();
		for (int i = 0; i < rows.length; i++) {
			MOID rowMoid = rows[i];
			Object v = server.getAttribute(rowMoid, col);
			// Enum values show their label; a null attribute value raises a NullPointerException.
			csv.append(((v instanceof AxxEnum) ? ((AxxEnum) v).getLabel() : v.toString()) + ",");
		}
		if (rows.length > 0) {
			// Replaces the trailing comma with a space instead of removing it, so the result keeps
			// a trailing blank.
			csv.setCharAt(csv.length() - 1, ' ');
		}
		return csv.toString();
	}

	public String getValueType() {
		return "java.lang.String";
	}

}
