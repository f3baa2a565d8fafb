package no.dravivio.im.mgttable.func;

import no.dravivio.im.mgttable.ColumnFunction;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * ColumnFunction used to create a column value consisting of a String. The
 * String is defined in the table definition. If no value is specified in the
 * table definition the value "" will be used as default.
 */
public class StringFunction implements ColumnFunction {

	/**
	 * params must not be null; only the first entry is used.
	 */
	public Object execute(ManagementServer server, MOID moid, Object value, String[] params, int row) throws Exception {
		String s = "";
		if (params.length > 0) {
			s = params[0];
		}
		return s;
	}

	public String getValueType() {
		return "java.lang.String";
	}

}
