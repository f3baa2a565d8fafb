package no.dravivio.im.mgttable.func;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.mgttable.ColumnFunction;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;

/**
 * This column function can be used to allow a column in a table
 * to show up, even if it could require an iteration on an mbean.
 * Like:
 * <table class="func">
 * <tr><td>function:</td><td><code>Dynamic</code></td></tr>
 * <tr><td>params:</td><td><code>&lt;na-value&gt;</code></td></tr>
 * </table>
 * This function returns the value as a string (the label for enums),
 * or the na-value if there is no value. The na-value defaults to
 * <code>NA</code> if not provided.
 * Another use of this function could be to allow a column which
 * does not have any <code>attr</code> and/or <code>path</code>,
 * to show up with no data.
 */
public class Dynamic implements ColumnFunction {
    private static final String NA = "NA";

	public Object execute(ManagementServer server, MOID moid, Object orgValue, String[] params, int row) throws Exception {
        // Only params[0] is used; missing or empty params fall back to NA.
        String na = (params != null && params.length > 0 ? params[0] : NA);
        if (orgValue instanceof AxxEnum) {
			orgValue = ((AxxEnum) orgValue).getLabel();
        }
		// An empty string is returned as is, not replaced by the na-value.
		return orgValue == null ? na : orgValue.toString();
	}

	public String getValueType() {
		return "java.lang.String";
	}

}
