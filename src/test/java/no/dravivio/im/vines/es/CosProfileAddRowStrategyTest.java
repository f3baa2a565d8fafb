/*
 * Drives CosProfileAddRowStrategy.invoke with one profile row against a mocked XmlRpcAdapter whose
 * batches are answered in turn. The first batch gets a created object back, and every later batch
 * gets an error. The test expects the iterator returned by invoke to yield that very error object
 * for the row, not a created row.
 */
package no.dravivio.im.vines.es;

import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxString;
import no.dravivio.il.axxrpc.AxxRpcException;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.xmlrpc.AxxRpcMapper;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.im.common.CosValueGroups;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Adding CoS profiles together with their value group rows.
 */
public class CosProfileAddRowStrategyTest {

    /** A profile whose group row fails is returned as that failure, not as a created row. */
    @Test
    public void failedGroupRowIsReturnedForItsProfile() {
        // Final so the anonymous Answer can put it into the batch result; the last assertion
        // compares it by identity.
        final AxxRpcException groupError = new AxxRpcException(1, "group failed", null);
        XmlRpcAdapter adapter = mock(XmlRpcAdapter.class);
        // Each executeBatch call has its result written into the first entry of the batch it was
        // given, and that same batch is returned.
        when(adapter.executeBatch(any(XmlBatch.class))).thenAnswer(new Answer<XmlBatch>() {
            // Counts executeBatch calls, starting at 0.
            private int call;
            public XmlBatch answer(InvocationOnMock inv) {
                XmlBatch b = (XmlBatch) inv.getArguments()[0];
                Map<String, Object> result = new HashMap<String, Object>();
                // call++ == 0 holds only for the first batch, which gets an XmlRpcOID "314.1"
                // under "0" and "gold" under "5"; every later batch gets the error under "ERROR".
                if (call++ == 0) {
                    result.put("0", new XmlRpcOID("314.1", null, null));
                    result.put("5", "gold");
                } else {
                    result.put("ERROR", groupError);
                }
                b.getBatchList().get(0).setResult(result);
                return b;
            }
        });
        // The row holds both a profile name and a value group list, so there are group rows to add
        // as well as the profile.
        AttributeList row = new AttributeList(new String[] {"CosProfileName", "CosValueGroups"},
                new Object[] {new AxxString("gold"), new CosValueGroups(new int[] {4})});
        ArrayList<AttributeList> rows = new ArrayList<AttributeList>();
        rows.add(row);
        // The parameters are the table MOID, the row list, the CosProfile class name and a mapper
        // mock; deep stubs make call chains on the mapper return mocks instead of null.
        Object[] params = {new MOID("no.dravivio.im.vines.es.CosProfileTable", "314", new RID("ne")), rows,
                "no.dravivio.im.vines.es.CosProfile", mock(AxxRpcMapper.class, RETURNS_DEEP_STUBS)};

        AxxIterator it = (AxxIterator) new CosProfileAddRowStrategy().invoke(params, adapter, null);
        assertSame(groupError, it.next());
    }
}
