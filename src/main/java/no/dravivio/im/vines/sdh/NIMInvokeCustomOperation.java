/*
 * Runs the inherited custom operation, then queries the management server for any relation with
 * the target object as parent, and returns the inherited result.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.il.xmlrpc.customatt.SimpleInvokeCustomOperation;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

public class NIMInvokeCustomOperation extends SimpleInvokeCustomOperation {

	public Object invoke(MOID moid,
						 String operationName,
						 Object[] params,
						 MBeanContext context) {
		// The inherited result must be a Boolean, or this cast fails.
		Boolean methodReturn = (Boolean) super.invoke(moid, operationName, params, context);
		QueryPathElement[] paths = {
								   new QueryPathElement("*", "parent", "child", moid, null),
									   new AnyElement()};
		context.getManagementServer().queryMBeans(new QueryPath(paths));
		return methodReturn;
	}
}
