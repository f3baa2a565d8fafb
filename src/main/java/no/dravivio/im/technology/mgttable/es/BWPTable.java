/*
 * Loads an Ethernet services handler's bandwidth-profile table and rewrites each row's Cir and Eir
 * values. getTableRef finds the handler for the source's resource id and reads its
 * BandwidthProfile attribute as a TableRef. loadData loads the getColumns columns through that
 * reference and applies CirEirValueClosure to every row before returning an iterator.
 */
package no.dravivio.im.technology.mgttable.es;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.TableRef;

import org.apache.commons.collections.CollectionUtils;

public class BWPTable extends IMTable
{

    public BWPTable(String name)
    {
        super(name);
    }

    /**
     * Applies transformCirEir to the Cir and then the Eir attribute of one row, changing the row
     * in place.
     */
    protected static class CirEirValueClosure extends UNITable.ValueClosure
    {
        public void execute(Object o)
        {
            AttributeList atts = (AttributeList)o;
            // Null rows are left as they are, so they reach the caller unchanged.
            if (atts != null)
            {
                transformCirEir("Cir", atts);
                transformCirEir("Eir", atts);
            }
        }
    }

    public AxxIterator loadData(MOID source)
    {
        List result = new ArrayList(0);
        try
        {
            // An ApplicationException thrown by getTableRef is caught below and wrapped again.
            result = loadTable(getTableRef(source), getColumns());
            //Transform the Cir and Eir values of every row
            CollectionUtils.forAllDo(result, new CirEirValueClosure());
        }
        catch (Exception e)
        {
            // Any failure while loading or transforming is rethrown wrapped, so the caller never
            // gets an iterator over partly transformed rows.
            throw new ApplicationException("Error loading UNI data", e);
        }
        return new AxxIteratorWrapper(result.iterator());
    }

    public TableRef getTableRef(MOID source)
    {
        TableRef ref = null;
        try
        {
            //Get the clusterhandler/etherservices handler
            MOID etherHdl = getEthernetServicesHandler(source.getResourceId());
            //Get the TableRef
            ManagementServer server = IMLookup.getMS();
            // Only MBeanException is caught here; a value that is not a TableRef throws
            // ClassCastException, which loadData wraps.
            ref = (TableRef) server.getAttribute(etherHdl, "BandwidthProfile");
        }
        catch (MBeanException e)
        {
            throw new ApplicationException("Could not load table "
                    + getTableName(), e);
        }
        return ref;
    }

}
