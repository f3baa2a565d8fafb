package no.dravivio.il.xmlrpc.customatt;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomOperation;

/**
 * Custom operation that invokes the operation on the device: the arguments are the
 * AttributeList in args[0] (none when absent), the result is the device's.
 */
public class SimpleInvokeCustomOperation extends AbstractCustomImplementation implements CustomOperation {

    public Object invoke(MOID moid, String operationName, Object[] args, MBeanContext context) {
        AttributeList params = new AttributeList();
        // Only args[0] is read. Attribute arguments after it are not passed on, unlike in
        // XmlRpcResource.executeBatch.
        if (args != null && args.length > 0 && args[0] instanceof AttributeList)
            params = (AttributeList) args[0];
        return context.getResource().invoke(moid, operationName, params);
    }
}
