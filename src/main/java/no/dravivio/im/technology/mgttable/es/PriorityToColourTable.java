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
 * Priority to colour profile table, flattened so each profile row carries one attribute per
 * priority.
 */
public class PriorityToColourTable extends IMTable
{

    public PriorityToColourTable(String name)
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
            { "Name", "CurrentUsers", "PriorityToColour" };
            rows = loadTable(getTableRef(source), cols);
            //The ref is contained in the PriorityToColour clm of EMT
            //need to load a Table of rows with Priority to Colour mappings
            //Each row is of format Pri,Colour and is translated into a attribute for insertion
            //into the current rows list
            for (Iterator it = rows.iterator(); it.hasNext();)
            {
                //This holds attributes from a EMT row, including
                //ref to a PriorityToColourTable
                MoAttributeList rowAtts = (MoAttributeList) it.next();
                
                //Get subtables TableRefs, AttRefs if its rowobjects etc..
                TableRef tblRef = (TableRef) rowAtts.getValue("PriorityToColour");
                List colRows = loadTable(tblRef, new String[] {"Pri", "Colour"});
                for (Iterator iter = colRows.iterator(); iter.hasNext();) 
                {
                	MoAttributeList moColAtts = (MoAttributeList) iter.next();
                	AxxEnum pri = (AxxEnum) moColAtts.getValue("Pri");
                	AxxEnum colour = (AxxEnum) moColAtts.getValue("Colour");
                	// Attribute name is "Priority" plus the priority label as is, unlike the
                	// upper-casing in ColourToPriorityTable.
                	Attribute att = new Attribute("Priority" + pri.getLabel(),colour.getLabel());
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
                    "PriorityToColourProfile");
        }
        catch (MBeanException e)
        {
            throw new ApplicationException("Could not load table "
                    + getTableName(), e);
        }
        return ref;
    }

}
