/*
 * Builds an AxxRpcMapper over an empty XmlRpcMappingTable and checks that toParams keys the
 * parameters by position from "1" and converts each one by the type the OperationEntry lists at
 * that position.
 */
package no.dravivio.il.xmlrpc;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.XmlRpcMappingTable;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * Operation parameters go as the device values of the types the operation's mapping names.
 */
public class AxxRpcMapperTest {

    @Test
    public void parametersGoAsTheTypesTheOperationNames() {
        AttributeList params = new AttributeList();
        params.add("file", "LIC/a.lic");
        params.add("ip", new IPAddress("10.0.0.1"));
        Map<String, Object> sent = new AxxRpcMapper(new XmlRpcMappingTable(), new RID("127.0.0.1:1"), null).toParams(
                new OperationEntry("installLicense", "installLicense", new String[] {"string", "ip"}, null), params);
        assertEquals("LIC/a.lic", sent.get("1"));
        assertEquals("0a000001", sent.get("2"));
    }
}
