/*
 * Drives MBeanTableIterator over a mocked table of three rows whose middle row throws
 * MBeanException when read. It gathers what next_n(2) returns until hasNext is false, then checks
 * that only the two readable rows' attribute lists come back, each once and in row order.
 */
package no.dravivio.mgt;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Covers reading a table's rows through its MBeanTableIterator.
 */
public class AxxMBTableTest {

    /**
     * A row whose read fails is passed over; every other row comes back once, in batches of two.
     */
    @Test
    public void rowAfterFailedRowIsReturnedOnce() throws Exception {
        RID rid = new RID("NE");
        MOID[] rows = { new MOID("Row", "1", rid), new MOID("Row", "2", rid), new MOID("Row", "3", rid) };
        String[] fields = { "Name" };
        AttributeList first = new AttributeList(fields, new Object[] { "one" });
        AttributeList third = new AttributeList(fields, new Object[] { "three" });

        AxxMBTableMBean table = mock(AxxMBTableMBean.class);
        when(table.getRows()).thenReturn(rows);
        ManagementServer server = mock(ManagementServer.class);
        when(server.getAttributes(rows[0], fields)).thenReturn(first);
        // Row 2's read fails, so the iterator must move on to row 3 without repeating or dropping
        // it.
        when(server.getAttributes(rows[1], fields)).thenThrow(new MBeanException(new Exception("no such row"), "Row 2"));
        when(server.getAttributes(rows[2], fields)).thenReturn(third);

        AxxMBTable.MBeanTableIterator iter = new AxxMBTable.MBeanTableIterator(table, server, fields);
        List<Object> read = new ArrayList<Object>();
        while (iter.hasNext()) {
            read.addAll(Arrays.asList(iter.next_n(2)));
        }
        // The batches, flattened, must equal exactly [first, third], so a duplicated or missing
        // third row fails.
        Assert.assertEquals(Arrays.asList(first, third), read);
    }
}
