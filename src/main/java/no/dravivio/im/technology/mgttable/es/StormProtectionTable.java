/*
 * Lists storm protection settings for every UNI of the source resource, with one output row per
 * storm protection table entry. For each UNI, the StormProtection table reference and the UniName
 * are read from the management server, and four columns of that table are loaded. Each row is then
 * tagged with a "UNI" attribute holding the name. Rows from all UNIs are concatenated in UNI
 * order, and any failure is wrapped with the table name.
 */
package no.dravivio.im.technology.mgttable.es;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.TableRef;

public class StormProtectionTable extends EtherTable {

    public StormProtectionTable(String name) {
        super(name);
    }

    public AxxIterator loadData(MOID source) {
        List rows = new ArrayList();
        try {
            ManagementServer server = IMLookup.getMS();
            MOIDList unis = getUNIs(source.getResourceId());
            for (Iterator it = unis.iterator(); it.hasNext();) {
                MOID uni = (MOID) it.next();
                TableRef stormRef = (TableRef) server.getAttribute(uni, "StormProtection");
                String uniIdStr = (String) server.getAttribute(uni, "UniName");
                Attribute uniId = new Attribute("UNI", uniIdStr);
                // Only these four columns are requested, so each row holds them plus the UNI tag
                // added below.
                List stormProtRows = loadTable(stormRef, new String[]{"StormProtection", "MaxNoPackets", "Enable", "NoDroppedPackets"});
                for (Iterator iter = stormProtRows.iterator(); iter.hasNext();) {
                    AttributeList row = (AttributeList) iter.next();
                    // One Attribute instance is shared by all rows of the same UNI.
                    row.add(uniId);
                }
                rows.addAll(stormProtRows);
            }
        } catch (Exception e) {
            throw new ApplicationException("Could not load table " + getTableName(), e);
        }

        return new AxxIteratorWrapper(rows.iterator());
    }

}
