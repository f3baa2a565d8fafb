package no.dravivio.im.technology.mgttable.es;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.TableRef;

/**
 * Joins the CeVlanId mapping rows of every UNI into one table.
 */
public class CeVlanIdTable extends EtherTable
{

    public CeVlanIdTable(String name)
    {
        super(name);
    }

    public AxxIterator loadData(MOID source)
    {
        List rows = new ArrayList();
        try
        {
            ManagementServer server = IMLookup.getMS();
            //List of all UNIs we need to iterate
            MOIDList unis = getUNIs(source.getResourceId());
            for (Iterator it = unis.iterator(); it.hasNext();)
            {
                MOID uni = (MOID) it.next();
                //Reference to the CeVlanId settings of this UNI
                AttRef ceRef = (AttRef)server.getAttribute(uni, "CeVlanIdToEVCSettings");
                
                //This value is an AttributeList
                AttributeList atts = 
                        server.getAttributes(ceRef.getMoid(), 
                                new String[]{"UseDefaultMapping", "DefaultServiceId", "CeVlanIdToEVC"});

                //Id for this UNI, ie. ethernet-1/2
                String uniIdStr = (String)server.getAttribute(uni, "UniName");
                
                // These three attributes are appended to each mapping row, so rows from different
                // UNIs stay distinguishable; e.g. a UNI with two mapping rows adds two rows both
                // naming that UNI.
                Attribute uniId = new Attribute("UNI", uniIdStr);
                Attribute udm = atts.getAttribute("UseDefaultMapping");
                Attribute dsi = atts.getAttribute("DefaultServiceId");               
                TableRef tblRef = (TableRef) atts.getValue("CeVlanIdToEVC");
                
                //Create a CeVlan Table in which to append UNI attribute
                List ceRows = loadTable(tblRef, new String[]
                {
                        "FromCeVlanId", "ToCeVlanId", "ServiceId", "Slot",
                        "Port", "RangeId", "RelayCeVlanId", "RelayCeVlanEnable"
                });
                //Append UNI to every row in returned table
                for(Iterator iter = ceRows.iterator();iter.hasNext();)
                {
                    AttributeList row = (AttributeList)iter.next();
                    row.add(uniId);
                    row.add(udm);
                    row.add(dsi);
                }
                //Add this list of rows to the end of all rows
                rows.addAll(ceRows);
            }
        }
        catch (Exception e)
        {
            throw new ApplicationException("Error loading UNI data", e);
        }
        return new AxxIteratorWrapper(rows.iterator());
    }
}
