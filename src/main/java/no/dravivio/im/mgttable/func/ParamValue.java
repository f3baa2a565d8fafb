/*
 * Gives each row its own constant from params, chosen by position.
 */
package no.dravivio.im.mgttable.func;

import no.dravivio.im.mgttable.ColumnFunction;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * Returns the value of the param specified by the row number.
 */
public class ParamValue implements ColumnFunction {

	public Object execute(ManagementServer server, MOID moid, Object value, String[] params, int row) throws Exception {
		String res = "NA";
		if (params != null && params.length > 0) {
			// Row 0 gets params[0] and row 1 gets params[1]. With params {"x","y"}, row 2 gives
			// "NA", as do null or empty params.
			if (row < params.length) {
				res = params[row];
			}
		}
		return res;
	}

	public String getValueType() {
		return "java.lang.String";
	}

}
