/*
 * Tests an MBean plugin on an in-memory HSQLDB database: a second insert that repeats an attribute
 * must throw SQLException to the caller and leave the resource count as it was.
 */
package no.dravivio.il.db.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.Properties;

import no.dravivio.il.db.MBeansDbMap;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * MBean attributes kept in an in-memory database.
 */
public class RdbmsMBeansPluginTest {

    /**
     * Builds a map from one MOID to a list of the given attribute names, each with the value "v".
     */
    private static MBeansDbMap map(MOID moid, String... names) {
        AttributeList list = new AttributeList();
        for (String name : names) {
            list.add(name, "v");
        }
        MBeansDbMap map = new MBeansDbMap();
        map.put(moid, list);
        return map;
    }

    @Test
    public void failedInsertOfSingleValueReachesCallerAndRollsBackTheMap() throws Exception {
        RdbmsMBeansPlugin plugin = new RdbmsMBeansPlugin();
        // In-memory database, user SA, empty password, no extra properties.
        plugin.initialize("mbeans", "jdbc:hsqldb:mem:rdbmsmbeansplugintest", "SA", "", new Properties());
        MOID moid = new MOID("Port", "1", new RID("NE1"));
        plugin.insertSql(moid.toString(), map(moid, "a"), false);
        try {
            // b is new but a repeats the first insert, so the insert fails after b.
            plugin.insertSql(moid.toString(), map(moid, "b", "a"), false);
            fail("duplicate key not reported");
        } catch (SQLException e) {
            // expected
        }
        // Still one resource, so the failed insert left no trace in the count.
        assertEquals(1, plugin.getResourceCount());
        plugin.close(true);
    }
}
