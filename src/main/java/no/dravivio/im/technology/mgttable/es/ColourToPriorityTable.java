package no.dravivio.im.technology.mgttable.es;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.IMLookup;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.TableRef;

/**
 * Colour to priority profile table, flattened so each profile row carries one attribute per
 * colour.
 */
public class ColourToPriorityTable extends IMTable
{

    public ColourToPriorityTable(String name)
    {
        super(name);
    }

    public AxxIterator loadData(MOID source)
    {
        List rows = new ArrayList(0);
        try
        {
            //MoAttributeList, AttributeList of MOIDs
            String[] cols = new String[]
            { "Name", "CurrentUsers", "ColourToPriority" };
            rows = loadTable(getTableRef(source), cols);
            //The ref is contained in the ColourToPriority clm of EMT
            //need to load a Table of rows with Colour to Priority mappings
            //Each row is of format Colour,Pri and is translated into a attribute for insertion
            //into the current rows list
            for (Iterator it = rows.iterator(); it.hasNext();)
            {
                //This holds attributes from a EMT row, including
                //ref to a ColourToPriority table
                MoAttributeList rowAtts = (MoAttributeList) it.next();

                //Get subtables TableRefs, AttRefs if its rowobjects etc..
                TableRef tblRef = (TableRef) rowAtts
                        .getValue("ColourToPriority");
                List colRows = loadTable(tblRef, new String[]
                { "Colour", "Pri" });
                for (Iterator iter = colRows.iterator(); iter.hasNext();)
                {
                    MoAttributeList moColAtts = (MoAttributeList) iter.next();
                    AxxEnum colour = (AxxEnum) moColAtts.getValue("Colour");
                    AxxEnum pri = (AxxEnum) moColAtts.getValue("Pri");

                    String attName = colour.getLabel().toUpperCase();
                    String attVal = pri.getLabel();

                    // Attribute name is "Colour" plus the upper-cased colour label, e.g. label
                    // "green" gives "ColourGREEN" with the priority label as value.
                    Attribute att = new Attribute("Colour" + attName, attVal);
                    rowAtts.add(att);
                }
            }
        }
        catch (Exception e)
        {
            throw new ApplicationException("Error loading UNI data", e);
        }
        return new AxxIteratorWrapper(rows.iterator());
    }

    public TableRef getTableRef(MOID source)
    {
        TableRef ref = null;
        try
        {
            //Get the clusterhandler
            MOID etherHdl = getEthernetServicesHandler(source.getResourceId());
            //Get the TableRef
            ManagementServer server = IMLookup.getMS();
            ref = (TableRef) server.getAttribute(etherHdl,
                    "ColourToPriorityProfile");
        }
        catch (MBeanException e)
        {
            throw new ApplicationException("Could not load table "
                    + getTableName(), e);
        }
        return ref;
    }

}
